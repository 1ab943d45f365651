/*
 * Builds a list dialog of cancellation reasons from a string array resource and passes a tapped
 * row to a listener that the host sets before the dialog is shown.
 */
package com.selbevia.android.user.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;

/**
 * Asks why a hotel order is cancelled and reports the chosen reason's zero-based position.
 */
public class HotelCancelReasonDialog extends DialogFragment {

    /**
     * Kept only as a field of this instance, so a fragment recreated by the system starts with no
     * listener until the host sets it again.
     */
    private OnSelectedListener mOnSelectedListener;

    public interface OnSelectedListener {
        void OnSelected(int item);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button only adds a close option and never reaches the list callback below.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.hotel_cancel_reason_title)
                .items(R.array.hotel_cancel_reasons)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // With no listener set, a tap on a reason is dropped.
                        if (mOnSelectedListener != null) {
                            mOnSelectedListener.OnSelected(which);
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.blue)
                .build();
    }
}
