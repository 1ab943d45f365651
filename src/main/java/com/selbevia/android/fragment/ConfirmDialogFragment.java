/*
 * Setters only store the text and listener. onCreateDialog reads them once, when it builds the
 * AlertDialog, so both must be set before the dialog is shown.
 */
package com.selbevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selbevia.android.R;

/**
 * Asks the question given by setText; OK tells the listener, Cancel only closes.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private String mText;
    private OnConfirmedListener mListener;

    public interface OnConfirmedListener {
        void onConfirmed();
    }

    public void setText(String text) {
        mText = text;
    }

    public void setListener(OnConfirmedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(mText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener turns OK into a plain close. The AlertDialog dismisses
                        // itself after either button is pressed.
                        if (mListener != null) {
                            mListener.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
