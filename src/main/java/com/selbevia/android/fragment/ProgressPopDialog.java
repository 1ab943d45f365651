/*
 * The message is read once, when onCreateDialog builds the view, so setMessage must come before
 * show. The builder adds no buttons, so the caller has to dismiss the dialog.
 */
package com.selbevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbevia.android.R;

/**
 * A spinner with the text given by setMessage.
 */
public class ProgressPopDialog extends DialogFragment {
    private String mMessage;

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.progress_pop_dialog, null, false);
        ((TextView) view.findViewById(R.id.progress_message)).setText(mMessage);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
