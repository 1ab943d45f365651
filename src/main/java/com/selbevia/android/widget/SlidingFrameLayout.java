package com.selbevia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content frame of the train search form.
 */
public class SlidingFrameLayout extends FrameLayout {

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
