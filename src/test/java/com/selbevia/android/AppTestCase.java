package com.selbevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selbevia.android.server.BackendStub;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it the way a user
 * does: through UrlSettingActivity's own field.
 */
public abstract class AppTestCase {
    protected BackendStub mBackend;

    @Before
    public void startBackend() throws Exception {
        mBackend = BackendStub.start(0);
        UrlSettingActivity settings = Robolectric.buildActivity(UrlSettingActivity.class).setup().get();
        type(settings, R.id.edit_url, mBackend.getUrl());
        click(settings, R.id.btn_edit);
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds, as answers arrive from the backend. */
    protected static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the user in through LoginActivity and opens the home screen it goes to. */
    protected static IndexActivity home(String user, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_user_name, user);
        type(login, R.id.edit_passwd, password);
        click(login, R.id.btn_login);
        return launch(IndexActivity.class, nextStarted(login));
    }

    /** Clicks a view and launches the activity that the click starts. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, int id) throws Exception {
        click(from, id);
        Intent next = nextStarted(from);
        return (T) launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
