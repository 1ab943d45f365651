/*
 * Shows an AlertDialog with a caller-supplied message and two buttons. The negative button,
 * labelled for modifying the check-in date, calls OnSelectDoneListener.onSelectDone. The positive
 * button, labelled cancel, has no handler and only closes the dialog. The message is saved and
 * restored across recreation. When no listener has been set, the hosting activity is used as the
 * listener if it implements the interface.
 */
package com.selbevia.android.hotel.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.squareup.leakcanary.RefWatcher;

/**
 * According to Policy whether to modify the order info
 */
public class RoomPolicyDialog extends DialogFragment {

    private String msg;

    private static final String KEY_MSG = "msg";

    public void setMessage(String msg) {
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the message only when none was set, so a value from setMessage takes precedence
        // over the saved one.
        if (savedInstanceState != null && msg == null) {
            msg = savedInstanceState.getString(KEY_MSG);
        }
        // A listener given through the setter is lost when the fragment is recreated, so this
        // fallback reconnects to the activity.
        if (onSelectDoneListener == null && getActivity() instanceof OnSelectDoneListener) {
            onSelectDoneListener = (OnSelectDoneListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MSG, msg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setNegativeButton(R.string.modify_check_in_date, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener, the button simply dismisses the dialog.
                        if (onSelectDoneListener != null) {
                            onSelectDoneListener.onSelectDone();
                        }
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create();
    }

    private OnSelectDoneListener onSelectDoneListener;

    public interface OnSelectDoneListener {
        void onSelectDone();
    }

    public void setOnSelectDoneListener(OnSelectDoneListener onChangeDoneListener) {
        this.onSelectDoneListener = onChangeDoneListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

}
