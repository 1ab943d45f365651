/*
 * Robolectric tests of the routing out of the splash screen. On a first start the splash screen
 * opens the feature tour, and the tour leads to login. Once the tour has been shown, a logged-out
 * start goes straight to login. A stored token takes the user home while the stub accepts it, and
 * back to login once the stub has revoked it.
 */
package com.selbevia.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selbevia.android.storage.PreferencesKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void firstStartTakesTheTourThenLoggedOutUserGoesToLogin() throws Exception {
        MiutripApplication app = (MiutripApplication) RuntimeEnvironment.getApplication();
        // The application sets up its ref watcher on start.
        assertNotNull(MiutripApplication.getRefWatcher(app));
        // A fresh test starts with no user logged in.
        assertFalse(MiutripApplication.hasUserLogged());

        SplashActivity splash = launch(SplashActivity.class, intent(SplashActivity.class));
        Intent tour = nextStarted(splash);
        assertEquals(NewFeatureActivity.class.getName(), tour.getComponent().getClassName());
        NewFeatureActivity feature = launch(NewFeatureActivity.class, tour);
        ViewPager pager = (ViewPager) feature.findViewById(R.id.view_pager);
        // The tour has three pages.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks every page view the pager currently holds; with the last page showing, this click
        // leads to login.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(LoginActivity.class.getName(), nextStarted(feature).getComponent().getClassName());

        // The tour is shown only on the first start, so the second launch goes straight to login.
        splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void acceptedTokenGoesHomeAndRefusedTokenGoesToLogin() throws Exception {
        // Logging in through home leaves the user's token stored on the device.
        home("lisi", "654321");
        // Skips the tour so that the splash screen routes by the token alone.
        PreferencesKeeper.setHasNewFeatureShown(RuntimeEnvironment.getApplication());
        SplashActivity splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(IndexActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // Once the stub no longer knows the stored token, the splash screen sends the user to
        // login.
        mBackend.store().revokeToken(PreferencesKeeper.getUserToken(splash));
        splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
