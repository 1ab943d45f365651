package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for navasmdc MaterialDesign's MySwitch, which no registry serves: a framework switch
 * that turns only by taps. With an OnClickListener the tap reaches it with the state unchanged and
 * the listener sets the state; otherwise the tap turns the switch and tells the OnCheckListener
 * the new state. setChecked tells no one.
 */
public class MySwitch extends android.widget.Switch {
    private OnCheckListener mOnCheckListener;

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public boolean isCheck() {
        return isChecked();
    }

    @Override
    public void toggle() {
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!hasOnClickListeners()) {
            setChecked(!isChecked());
            if (mOnCheckListener != null) {
                mOnCheckListener.onCheck(isChecked());
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE || super.onTouchEvent(event);
    }
}
