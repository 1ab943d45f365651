/*
 * Draws a horizontal bar with TICK_COUNT ticks and two round thumbs, and lets a touch drag one
 * thumb at a time. tickX maps an index to a pixel position from the padding and thumb radius, and
 * both onDraw and onTouchEvent use it. During a drag mDragX holds the live position; on release it
 * is rounded to an index and passed to setThumbIndices, which stores the pair, redraws and tells
 * the listener only if the pair changed.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selbevia.android.R;

/**
 * A bar of six ticks (indices 0 to 5) with two thumbs the user drags to pick a range; a released
 * thumb snaps to the nearest tick, the left one always before the right one. Sizes are in dp.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private static final int TICK_COUNT = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mThumbColor;
    private float mTickHeight;
    private float mBarWeight;
    private float mThumbRadius;
    /**
     * Grey used for the full bar and the ticks; the thumbs and the stretch between them use
     * mThumbColor.
     */
    private int mBarColor = 0xFFCCCCCC;
    private int mLeftIndex = 0;
    private int mRightIndex = TICK_COUNT - 1;
    private boolean mDraggingLeft;
    /**
     * Negative when no drag is running; otherwise the dragged thumb's x, kept between the first
     * and last tick.
     */
    private float mDragX = -1;
    private OnRangeBarChangeListener mOnRangeBarChangeListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mThumbColor = getResources().getColor(R.color.blue);
        mTickHeight = 12 * mDensity;
        mBarWeight = 2 * mDensity;
        mThumbRadius = 12 * mDensity;
    }

    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        boolean changed = leftThumbIndex != mLeftIndex || rightThumbIndex != mRightIndex;
        mLeftIndex = leftThumbIndex;
        mRightIndex = rightThumbIndex;
        invalidate();
        if (changed && mOnRangeBarChangeListener != null) {
            mOnRangeBarChangeListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
    }

    public void setTickHeight(float tickHeight) {
        // Sizes arrive in dp and are stored in pixels; the measured height depends on them, so the
        // view asks for a new layout.
        mTickHeight = tickHeight * mDensity;
        requestLayout();
    }

    public void setBarWeight(float barWeight) {
        mBarWeight = barWeight * mDensity;
        requestLayout();
    }

    public void setThumbRadius(float thumbRadius) {
        mThumbRadius = thumbRadius * mDensity;
        requestLayout();
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mOnRangeBarChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the largest of the thumb diameter, tick and bar stroke: with 12dp ticks,
        // a 2dp bar and a 12dp radius at density 2 that is 48px plus the vertical padding.
        int height = (int) Math.ceil(Math.max(2 * mThumbRadius, Math.max(mTickHeight, mBarWeight)))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float barLeft() {
        // The bar starts one thumb radius in from the padding so a thumb on tick 0 is not cut off.
        return getPaddingLeft() + mThumbRadius;
    }

    private float tickWidth() {
        // Splits the width between the two end ticks into five gaps: width 600px, no padding and
        // radius 36px give (600-36-36)/5 = 105.6px, so tick 5 sits at 564.
        return (getWidth() - getPaddingRight() - mThumbRadius - barLeft()) / (TICK_COUNT - 1);
    }

    private float tickX(int index) {
        return barLeft() + index * tickWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = mDragX >= 0 && mDraggingLeft ? mDragX : tickX(mLeftIndex);
        float rightX = mDragX >= 0 && !mDraggingLeft ? mDragX : tickX(mRightIndex);
        mPaint.setColor(mBarColor);
        mPaint.setStrokeWidth(mBarWeight);
        canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, mPaint);
        for (int i = 0; i < TICK_COUNT && mTickHeight > 0; i++) {
            canvas.drawLine(tickX(i), y - mTickHeight / 2, tickX(i), y + mTickHeight / 2, mPaint);
        }
        mPaint.setColor(mThumbColor);
        canvas.drawLine(leftX, y, rightX, y, mPaint);
        canvas.drawCircle(leftX, y, mThumbRadius, mPaint);
        canvas.drawCircle(rightX, y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drags the left thumb when the touch is nearer to it or left of it; ties go to
                // the right thumb.
                mDraggingLeft = Math.abs(x - tickX(mLeftIndex)) < Math.abs(x - tickX(mRightIndex))
                        || x < tickX(mLeftIndex);
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragX = Math.max(tickX(0), Math.min(tickX(TICK_COUNT - 1), x));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragX = Math.max(tickX(0), Math.min(tickX(TICK_COUNT - 1), x));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest tick: with the numbers above, x 300 gives 264/105.6 = 2.5,
                // which Math.round makes 3.
                int index = Math.round((mDragX - barLeft()) / tickWidth());
                mDragX = -1;
                if (mDraggingLeft) {
                    // Clamping to one step from the other thumb keeps the left index below the
                    // right one.
                    setThumbIndices(Math.min(index, mRightIndex - 1), mRightIndex);
                } else {
                    setThumbIndices(mLeftIndex, Math.max(index, mLeftIndex + 1));
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
