package com.selbevia.android;

import android.content.Intent;

import com.selbevia.android.storage.PreferencesKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void applicationStartsItsServicesAndLoggedOutUserGoesToLogin() throws Exception {
        MiutripApplication app = (MiutripApplication) RuntimeEnvironment.getApplication();
        assertNotNull(MiutripApplication.getRefWatcher(app));
        assertFalse(MiutripApplication.hasUserLogged());

        SplashActivity splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void acceptedTokenGoesHomeAndRefusedTokenGoesToLogin() throws Exception {
        logIn("lisi", "654321");
        SplashActivity splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(IndexActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        mBackend.store().revokeToken(PreferencesKeeper.getUserToken(splash));
        splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    static void logIn(String user, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_user_name, user);
        type(login, R.id.edit_passwd, password);
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
    }
}
