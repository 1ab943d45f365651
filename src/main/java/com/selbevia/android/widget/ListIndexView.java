/*
 * Draws a list of index labels down the view's centre line, one per equal-height cell, and maps
 * the touch height to a label index. setIndexLetters replaces the list and redraws. The listener
 * is told each time the index changes during a gesture, and mTouchedIndex resets on UP or CANCEL,
 * so the next touch reports again even on the same letter.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selbevia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of index letters, each in an equal share of the height. Touching or sliding over
 * it reports the index of the letter under the finger, once per letter reached.
 */
public class ListIndexView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so drawing and touch do nothing before letters are set; the caller's list
     * itself is stored, so later changes to it show on the next draw.
     */
    private List<String> mLetters = new ArrayList<String>();
    private OnTouchIndexListener mOnTouchIndexListener;
    /**
     * -1 means no letter has been reported in the current gesture.
     */
    private int mTouchedIndex = -1;

    public interface OnTouchIndexListener {
        void onTouchIndex(int index);
    }

    public ListIndexView(Context context) {
        this(context, null);
    }

    public ListIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.blue));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setIndexLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchIndexListener(OnTouchIndexListener listener) {
        mOnTouchIndexListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.isEmpty()) {
            return;
        }
        float cellHeight = (float) getHeight() / mLetters.size();
        float x = getWidth() / 2f;
        // Baseline that centres each label in its cell, since ascent is negative.
        float baseline = (cellHeight - mPaint.ascent() - mPaint.descent()) / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            canvas.drawText(mLetters.get(i), x, i * cellHeight + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!mLetters.isEmpty()) {
                    // y=95 in a 260px view with 26 letters gives 9.5, truncated to 9; the clamp
                    // keeps moves past either edge on the first or last letter.
                    int index = (int) (event.getY() / getHeight() * mLetters.size());
                    index = Math.max(0, Math.min(mLetters.size() - 1, index));
                    if (index != mTouchedIndex) {
                        mTouchedIndex = index;
                        if (mOnTouchIndexListener != null) {
                            mOnTouchIndexListener.onTouchIndex(index);
                        }
                    }
                }
                // The event is consumed even with no letters, so the rest of the gesture still
                // comes to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchedIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
