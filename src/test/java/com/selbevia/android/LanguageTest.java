/*
 * Checks the language setting end to end. Under a Chinese locale, the signed-in home screen shows
 * its Chinese title. Choosing an entry in the settings language dialog finishes that home screen,
 * and the home screen started on leaving settings is titled in English. The test then requires
 * that choice to survive the application being created again under the Chinese locale.
 */
package com.selbevia.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.user.activity.UserSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTestCase {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchingToEnglishRedrawsTheScreensInItAndLastsARestart() throws Exception {
        IndexActivity index = home("zhangsan", "123456");
        assertEquals("首页", ((Toolbar) index.findViewById(R.id.toolbar)).getTitle().toString());
        UserSettingsActivity settings = open(index, R.id.entry_settings);
        click(settings, R.id.select_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The third entry of the dialog's list is the one the later English title checks rely on.
        // Clicking its view holder's item view lets the dialog's own item listener handle the
        // choice.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        // Idling the main looper runs the work posted by the choice before the home screen is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(index.isFinishing());
        settings.onBackPressed();
        // Leaving settings starts a new home screen. That intent is launched here by hand, so the
        // new screen is built from exactly what settings asked for.
        Intent next = shadowOf(settings).getNextStartedActivity();
        IndexActivity english = launch(IndexActivity.class, next);
        assertEquals("Home", ((Toolbar) english.findViewById(R.id.toolbar)).getTitle().toString());

        // Started again in the system's language, the app comes up in the saved one.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        ((MiutripApplication) RuntimeEnvironment.getApplication()).onCreate();
        IndexActivity restarted = launch(IndexActivity.class, intent(IndexActivity.class));
        assertEquals("Home", ((Toolbar) restarted.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
