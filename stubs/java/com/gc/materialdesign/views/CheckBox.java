package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for navasmdc MaterialDesign's CheckBox, which no registry serves: a framework check
 * box whose OnCheckListener hears only the user's taps, not setChecked.
 */
public class CheckBox extends android.widget.CheckBox {
    private OnCheckListener mOnCheckListener;

    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnCheckListener != null) {
            mOnCheckListener.onCheck(this, isChecked());
        }
        return handled;
    }
}
