package com.selbevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.server.BackendStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it the way a user
 * does: through UrlSettingActivity's own field.
 */
public abstract class AppTestCase {
    protected BackendStub mBackend;
    private RecyclerView.Adapter mShownRows;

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
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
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

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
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
    protected static <T extends Activity> T open(Activity from, int id) throws Exception {
        click(from, id);
        return launch(nextStarted(from));
    }

    /**
     * Launches what the activity started with a parcelled copy of the intent, as the system hands
     * it over; Robolectric would hand over the very objects.
     */
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent started = nextStarted(from);
        Parcel parcel = Parcel.obtain();
        try {
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(from.getClass().getClassLoader());
            return launch(copy);
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws Exception {
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Opens the activity and lets it draw its first frames (building its toolbar menu) before the
     * backend stand-in answers what it asked for, as a device's network would.
     */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        BackendStub.hold();
        try {
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            T activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        } finally {
            BackendStub.release();
        }
    }

    /**
     * Opens what the activity started, and leaves it with Back and destroys it before the backend
     * stand-in answers what it asked for; the answers then come.
     */
    protected static void leaveBeforeAnswers(Activity from) throws Exception {
        Intent started = nextStarted(from);
        BackendStub.hold();
        try {
            ActivityController<? extends Activity> left = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            shadowOf(Looper.getMainLooper()).idle();
            left.get().onBackPressed();
            left.pause().stop().destroy();
        } finally {
            BackendStub.release();
        }
    }

    /** Lets the held answers go and waits until the user's saved contact is stored and its answer has come. */
    protected void releaseUntilContactSaved(final String user, final String name) throws Exception {
        BackendStub.release();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return mBackend.contactsOf(user).contains(name);
            }
        });
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The error the field shows, or null. */
    protected static String error(Activity activity, int id) {
        return error(activity.getWindow().getDecorView(), id);
    }

    protected static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Presses OK in the latest dialog. */
    protected static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out tall enough for all of its rows. */
    protected static RecyclerView layOut(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        return (RecyclerView) list;
    }

    /** The row at the position, scrolled into view. */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the menu that the button pops up (a sort or filter menu) and picks the option. */
    protected static void chooseFromMenu(Activity activity, int button, int option) {
        click(activity, button);
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        options.getAdapter().getView(option, null, options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The material dialog on screen, once one shows. */
    protected static MaterialDialog shownDialog() throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row at the position of the list dialog on screen. */
    protected static void pickListItem(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        rowAt(dialog.getRecyclerView(), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row whose text with the id begins with the word, scrolled into view. */
    protected static View rowWith(RecyclerView list, int id, String word) {
        int position = firstWords(list, id).indexOf(word);
        if (position < 0) {
            throw new AssertionError("no row " + word);
        }
        return rowAt(list, position);
    }

    /** The first word of the text with the id in each row, top to bottom, or none while the list is hidden. */
    protected static List<String> firstWords(RecyclerView list, int id) {
        List<String> words = new ArrayList<String>();
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                words.add(text(rowAt(list, i), id).split(" ")[0]);
            }
        }
        return words;
    }

    /**
     * Waits for the list the last change brings, its rows told apart by the first word of the text
     * with the id: each load binds a new adapter, and rows are read only then, as the list is
     * rebuilt off the main thread before.
     */
    protected void waitForRows(final RecyclerView list, final int id, String... words) throws Exception {
        final List<String> expected = Arrays.asList(words);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != mShownRows && expected.equals(firstWords(list, id));
            }
        });
        mShownRows = list.getAdapter();
    }

    /** The letter headers shown, top to bottom. */
    protected static List<String> letters(RecyclerView list) {
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View title = rowAt(list, i).findViewById(R.id.letter_title);
            if (title.getVisibility() == View.VISIBLE) {
                letters.add(((TextView) title).getText().toString());
            }
        }
        return letters;
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
