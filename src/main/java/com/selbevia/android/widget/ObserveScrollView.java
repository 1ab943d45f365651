/*
 * Passes each vertical scroll position of the ScrollView to one optional listener.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener.
 */
public class ObserveScrollView extends ScrollView {
    private OnScrollYChangedListener mOnScrollYChangedListener;

    public interface OnScrollYChangedListener {
        void onScrollChanged(int scrollY);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollYChangedListener(OnScrollYChangedListener listener) {
        mOnScrollYChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs after the ScrollView's own handling and gets only t, the new vertical
        // offset in pixels; the horizontal values are dropped.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollYChangedListener != null) {
            mOnScrollYChangedListener.onScrollChanged(t);
        }
    }
}
