package com.selbevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.selbevia.android.R;

/**
 * Shows the text given by setErrorText with an OK button that closes it.
 */
public class ErrorInfoDialog extends DialogFragment {
    private String mErrorText;

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(mErrorText)
                .setPositiveButton(R.string.ok, null).create();
    }
}
