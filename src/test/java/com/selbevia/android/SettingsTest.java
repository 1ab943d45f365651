/*
 * Robolectric tests of the settings screen and of announcements: the update check and download,
 * the no-update case, logout, and the notice list. Each test opens its screen from the logged-in
 * home screen. The local `press` answers AlertDialogs and returns the message each one showed, so
 * a chain of dialogs can be checked step by step. Downloads go through Robolectric's shadow
 * `DownloadManager`, so requests are inspected rather than performed. `finishDownload` simulates a
 * download's end by broadcasting the completion intent and idling the main looper.
 */
package com.selbevia.android;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.selbevia.android.server.Store;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.activity.UserNoticeInfoActivity;
import com.selbevia.android.user.activity.UserSettingsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

    @Test
    public void updateDownloadsTheNewPackageAndHandsItToTheInstaller() throws Exception {
        final UserSettingsActivity settings = open(home("zhangsan", "123456"), R.id.entry_settings);
        // The version text is read from the installed app.
        assertEquals("1.0", text(settings, R.id.version_text));

        // The update dialog fragment appears only after the stub answers the check, hence the
        // wait.
        click(settings, R.id.update);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return settings.getFragmentManager().findFragmentByTag("UpdateDialogFragment") != null;
            }
        });
        assertEquals(settings.getString(R.string.has_new_version), text(settings, R.id.update_version));
        Store.AppVersion latest = mBackend.store().latestVersion();
        // The first dialog shows the release notes; pressing OK opens the confirmation that the
        // next line answers.
        assertEquals(latest.updateNotes, press());
        // Robolectric's network is mobile data, so the app asks before it downloads.
        assertEquals(settings.getString(R.string.update_confirm_text), press());

        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // Answering both dialogs leaves exactly one queued download.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request fetches the stub's URL for the latest package file.
        assertEquals(Uri.parse(mBackend.getDownloadUrl(latest.apkFile)), shadowOf(request).getUri());

        // Another download's end, and this one's failure, start nothing; its success starts the installer.
        finishDownload(settings, id + 1);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        finishDownload(settings, id);
        // `null` means that no activity was started.
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finishDownload(settings, id);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is opened through `ACTION_VIEW` with the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionIsNotOffered() throws Exception {
        // Setting the stub's latest version code to 1 makes the check report no newer version.
        mBackend.store().latestVersion().versionCode = 1;
        final UserSettingsActivity settings = open(home("zhangsan", "123456"), R.id.entry_settings);
        click(settings, R.id.update);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return settings.getString(R.string.no_update).equals(text(settings, R.id.update_version));
            }
        });
        // With no newer version, the update dialog fragment is never added.
        assertNull(settings.getFragmentManager().findFragmentByTag("UpdateDialogFragment"));
        // A second tap, once the result is known, shows a plain AlertDialog with the
        // `user_not_update` message.
        click(settings, R.id.update);
        assertEquals(settings.getString(R.string.user_not_update),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void logoutClosesHomeAndTheNextStartGoesToLogin() throws Exception {
        IndexActivity home = home("zhangsan", "123456");
        // The token is read before logout so that the test can check the stub dropped it
        // afterwards.
        String token = PreferencesKeeper.getUserToken(home);
        UserSettingsActivity settings = open(home, R.id.entry_settings);
        click(settings, R.id.logout);
        assertEquals(settings.getString(R.string.log_out_confirm), press());

        // Logout starts the login screen and finishes both settings and home.
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        // The session is cleared in four places: the stub's token, the cached user info, the
        // application flag and the stored preference.
        assertNull(mBackend.store().userOfToken(token));
        assertNull(CacheManager.getInstance().getUserInfo(settings));
        assertFalse(MiutripApplication.hasUserLogged());
        assertFalse(PreferencesKeeper.hasUserLogged(settings));

        // Marking the tour as shown makes the splash screen decide on login alone, and with no
        // user it goes to login.
        PreferencesKeeper.setHasNewFeatureShown(settings);
        SplashActivity splash = launch(SplashActivity.class, intent(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noticesShowTheCompanyAnnouncementsNewestFirst() throws Exception {
        final IndexActivity home = home("zhangsan", "123456");
        // The home screen fetches the announcements as it opens; a tap before they arrive shows
        // none, so the user goes back and taps again.
        final Intent[] notices = new Intent[1];
        // `waitUntil` re-evaluates the condition, so each round taps again and keeps the newest
        // intent. It succeeds once the intent carries a non-empty `annContext` list.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                click(home, R.id.entry_notices);
                notices[0] = shadowOf(home).getNextStartedActivity();
                return !((List<?>) notices[0].getSerializableExtra("annContext")).isEmpty();
            }
        });
        // The notice screen is launched with the captured intent, so it shows exactly the
        // announcements that the intent carried.
        UserNoticeInfoActivity activity = launch(UserNoticeInfoActivity.class, notices[0]);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        // Three announcements arrive, in the title order below.
        assertEquals(3, list.getChildCount());
        String[] titles = {"端午节放假安排", "企业支付额度调整", "关于规范差旅报销流程的通知"};
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.title));
        }
        // The publish info joins the department and the time with two spaces.
        assertEquals("行政部  2024-06-03 10:30", text(list.getChildAt(0), R.id.publish_info));
        assertEquals("6 月 10 日放假一天,请提前安排出行并预订返程。", text(list.getChildAt(0), R.id.content));
    }

    /** Presses OK in the latest dialog and returns the message it showed. */
    private static String press() {
        // Reads the message before clicking, because clicking dismisses the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, so the next dialog or activity exists when the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static void finishDownload(Context context, long id) {
        // Sends the same broadcast the system sends when a download ends, carrying the id given.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the receiver handle the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
