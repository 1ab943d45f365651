/*
 * Builds a clickable, focusable, centred text view whose background is a single rounded
 * GradientDrawable; setColor recolours that same drawable, so the shape and corner radius stay.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.selbevia.android.R;

/**
 * A flat button: white centred text on a rounded rectangle of the colour given by setColor
 * (blue until then).
 */
public class PaperButton extends TextView {
    private final GradientDrawable mBackground = new GradientDrawable();

    public PaperButton(Context context) {
        this(context, null);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaperButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2dp in pixels: at density 3 the corners get a 6px radius.
        mBackground.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        mBackground.setColor(getResources().getColor(R.color.blue));
        setBackground(mBackground);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setClickable(true);
        setFocusable(true);
    }

    public void setColor(int color) {
        mBackground.setColor(color);
        // Redraws the view so the new fill shows at once.
        invalidate();
    }
}
