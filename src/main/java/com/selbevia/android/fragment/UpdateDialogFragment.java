/*
 * The setters only store values. onCreateDialog puts the version name into the title string as its
 * format argument and uses the text as the message, so every value must be set before the dialog
 * is shown.
 */
package com.selbevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selbevia.android.R;

/**
 * Offers a new version: its name in the title, its update notes as the message. "Update now"
 * tells the listener (the caller downloads the app), Cancel only closes.
 */
public class UpdateDialogFragment extends DialogFragment {
    private String mText;
    private String mAppUrl;
    private String mVersionName;
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnConfirmedListener {
        void onConfirmed();
    }

    public void setText(String text) {
        mText = text;
    }

    public void setAppUrl(String appUrl) {
        mAppUrl = appUrl;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public void setOnConfirmedListener(OnConfirmedListener listener) {
        mOnConfirmedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The version name fills the title's format placeholder; if it is unset, null is formatted
        // in its place.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.update_dialog_title, mVersionName))
                .setMessage(mText)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, "Update now" only closes the dialog, as both buttons
                        // dismiss it.
                        if (mOnConfirmedListener != null) {
                            mOnConfirmedListener.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
