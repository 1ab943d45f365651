/*
 * Draws a column of section labels over the right strip of a ListView and turns touches in that
 * strip into jumps to the matching section. The flag from setFastScrollEnabled is read by
 * getSections, which also requires a SectionIndexer adapter with at least one section. Drawing,
 * hit-testing and touch handling all go through getSections, so the bar shows and answers only
 * when both conditions hold. A gesture that starts in the strip stays with the bar until it lifts,
 * even if the finger slides out of the strip.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.selbevia.android.R;

/**
 * A ListView whose adapter's sections (it must be a SectionIndexer) are drawn as a letter bar along
 * the right edge while fast scroll is enabled. Touching or sliding over a letter jumps to its
 * section.
 */
public class IndexableListView extends ListView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width of the touch strip and of the column the labels are centred in: 24dp converted to
     * pixels.
     */
    private final float mBarWidth;
    private boolean mIndexEnabled;
    /**
     * True from a DOWN inside the strip until UP or CANCEL; while it is set, every event of the
     * gesture is handled here instead of by the list.
     */
    private boolean mIndexing;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.blue));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows or hides the letter bar, which stands in for the platform's fast-scroll thumb.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    private Object[] getSections() {
        if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        // Returns null instead of an empty array, so callers test only one case.
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        // Each section gets an equal slice of the full view height: 26 sections in a 520px view
        // give 20px each.
        float cellHeight = (float) getHeight() / sections.length;
        float x = getWidth() - mBarWidth / 2;
        // Baseline that centres the text in its cell; ascent is negative, so subtracting it adds
        // the text height.
        float baseline = (cellHeight - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), x, i * cellHeight + baseline, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the DOWN here keeps child rows from getting the touch, so onTouchEvent sees the
        // whole gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIndexing = isOnBar(ev);
        }
        if (!mIndexing) {
            return super.onTouchEvent(ev);
        }
        Object[] sections = getSections();
        if (sections != null && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            // Uses the same slicing as drawing: y=250 in a 520px view with 26 sections gives 12.5,
            // truncated to 12; the clamp keeps moves above or below the view on the first or last
            // section.
            int section = (int) (ev.getY() / getHeight() * sections.length);
            section = Math.max(0, Math.min(sections.length - 1, section));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mIndexing = false;
        }
        return true;
    }

    private boolean isOnBar(MotionEvent ev) {
        return getSections() != null && ev.getX() >= getWidth() - mBarWidth;
    }
}
