package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selbevia.android.R;

/**
 * The line between a flight's take-off and arrival times: a horizontal line with a dot at each
 * end, drawn in the colour given by setColor (blue until then).
 */
public class DurationLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public DurationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaint.setStrokeWidth(density);
        mPaint.setColor(getResources().getColor(R.color.blue));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = getPaddingLeft() + mRadius;
        float right = getWidth() - getPaddingRight() - mRadius;
        canvas.drawLine(left, y, right, y, mPaint);
        canvas.drawCircle(left, y, mRadius, mPaint);
        canvas.drawCircle(right, y, mRadius, mPaint);
    }
}
