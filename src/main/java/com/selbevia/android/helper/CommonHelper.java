package com.selbevia.android.helper;

import android.app.Activity;
import android.content.Context;

import com.selbevia.android.fragment.ErrorInfoDialog;

/**
 * Small helpers shared by the screens.
 */
public class CommonHelper {

    /**
     * True when the app's resources are currently in English.
     */
    public static boolean isEnlishLanuage(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void showErrorDialog(Activity activity, String msg) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(msg);
        dialog.show(activity.getFragmentManager(), "");
    }
}
