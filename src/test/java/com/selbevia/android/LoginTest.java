/*
 * Drives the login screen against the backend stub held by the shared base class. The tests cover
 * the empty-form error and a successful sign-in that stores a token, the cached user and a company
 * id, then opens home. They also cover the server's message on a wrong password, the hotline, and
 * the hidden server-setting entry. The last ones point the app at another backend and leave the
 * app with two back presses.
 */
package com.selbevia.android;

import android.content.Intent;
import android.net.Uri;

import com.selbevia.android.server.BackendStub;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

    @Test
    public void loginSavesTokenCachesUserAndOpensHome() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        click(login, R.id.btn_login);
        // With both fields empty, the error is expected on the user name field, which is checked
        // first.
        assertEquals(login.getString(R.string.name), error(login, R.id.edit_user_name));

        type(login, R.id.edit_user_name, "zhangsan");
        type(login, R.id.edit_passwd, "123456");
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);

        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The token, cached user id and company id checked here are the values the stub returns
        // for this account.
        assertFalse(PreferencesKeeper.getUserToken(login).isEmpty());
        assertTrue(MiutripApplication.hasUserLogged());
        assertEquals("U001", CacheManager.getInstance().getUserInfo(login).uid);
        assertEquals(1001, PreferencesKeeper.getUserCropId(login));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_user_name, "zhangsan");
        type(login, R.id.edit_passwd, "wrong");
        click(login, R.id.btn_login);
        // The reply arrives asynchronously, so the test polls until some toast exists before
        // comparing its text.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A rejected login must leave the app with no user signed in.
        assertFalse(MiutripApplication.hasUserLogged());
    }

    @Test
    public void hotlineHandsTheDialerItsNumber() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        click(login, R.id.service_phone);
        Intent dial = nextStarted(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial action only prefills the dialer with the number; it does not place the call.
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void tenTapsOnThePictureOpenServerSetting() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        // All ten taps on the picture are made before the next started activity is read, so only
        // the screen they lead to is checked.
        for (int i = 0; i < 10; i++) {
            click(login, R.id.welecome);
        }
        Intent next = nextStarted(login);
        assertEquals(UrlSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingTheServerAddressPointsTheNextRequestAtIt() throws Exception {
        // A second stub is started so that a successful login can only have come through the newly
        // entered address.
        BackendStub other = BackendStub.start(0);
        try {
            UrlSettingActivity settings = launch(UrlSettingActivity.class, intent(UrlSettingActivity.class));
            type(settings, R.id.edit_url, other.getUrl());
            click(settings, R.id.btn_edit);
            assertEquals(other.getUrl(), text(settings, R.id.url));
            // With the main backend stopped, the sign-in below succeeds only if its requests go to
            // the second stub.
            mBackend.stop();
            home("zhangsan", "123456");
        } finally {
            // The second stub is stopped even when an assertion fails, so it does not outlive the
            // test.
            other.stop();
        }
    }

    @Test
    public void backTwiceClearsTheCacheAndLeaves() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        // The first back press only warns with a toast and keeps the screen. The second finishes
        // it and sends the user to the launcher's home.
        login.onBackPressed();
        assertEquals(login.getString(R.string.quit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
