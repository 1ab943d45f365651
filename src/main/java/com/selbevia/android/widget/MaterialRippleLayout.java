/*
 * Wraps a single view in a FrameLayout that draws a press effect. On DOWN a circle grows from the
 * touch point over mDuration; on UP or CANCEL its alpha fades to 0 over mFadeDuration, starting
 * once the growth would have finished. The two ValueAnimators write mRadius and mPaintAlpha and
 * invalidate, and dispatchDraw paints from those fields, under or over the child depending on
 * mOverlay. Touches are only observed and passed on, so the child still gets its clicks.
 * RippleBuilder copies its settings into the layout on create(), which also puts the layout in the
 * child's place in its parent.
 */
package com.selbevia.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps one view and draws a touch ripple on it: a circle that grows from the touch point, a tint
 * over the whole view while pressed (hover), and a fade when the finger lifts. Made with
 * MaterialRippleLayout.on(view)...create(); wrapping a view that is already wrapped just updates
 * the existing layout.
 */
public class MaterialRippleLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor;
    /**
     * Fraction of full opacity, turned into a 0-255 paint alpha at each press: 0.2 gives 51.
     */
    private float mAlpha;
    private boolean mHover;
    private boolean mOverlay;
    private int mDuration;
    private int mFadeDuration;
    private float mX;
    private float mY;
    private float mRadius;
    /**
     * Current ripple opacity from 0 to 255, set at each DOWN and animated down by the fade; 0
     * means nothing is drawn.
     */
    private int mPaintAlpha;
    /**
     * Set by DOWN and cleared by UP or CANCEL; the hover tint is drawn only while it holds.
     */
    private boolean mPressed;
    private ValueAnimator mRippleAnimator;
    private ValueAnimator mFadeAnimator;

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRipple(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                fadeOut();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        // Cancelling first stops an earlier fade from lowering mPaintAlpha under the new ripple.
        cancelAnimators();
        mX = x;
        mY = y;
        mPressed = true;
        mPaintAlpha = (int) (255 * mAlpha);
        // The circle ends at the view's diagonal, which covers the whole view from any touch point
        // inside it: a 300x400 view gives 500.
        mRippleAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        mRippleAnimator.setDuration(mDuration);
        mRippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRippleAnimator.start();
    }

    private void fadeOut() {
        mFadeAnimator = ValueAnimator.ofInt(mPaintAlpha, 0);
        mFadeAnimator.setDuration(mFadeDuration);
        // The fade waits for the growth to finish: with mDuration 400 and 150ms already played, it
        // starts after 250ms; if the growth has ended, it starts at once.
        mFadeAnimator.setStartDelay(mRippleAnimator != null && mRippleAnimator.isRunning()
                ? mDuration - mRippleAnimator.getCurrentPlayTime() : 0);
        mFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPaintAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mFadeAnimator.start();
    }

    private void cancelAnimators() {
        if (mRippleAnimator != null) {
            mRippleAnimator.cancel();
        }
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With overlay the ripple is drawn on top of the child; without it, the ripple is drawn
        // behind the child and shows only where the child leaves pixels transparent.
        if (mOverlay) {
            super.dispatchDraw(canvas);
            drawRipple(canvas);
        } else {
            drawRipple(canvas);
            super.dispatchDraw(canvas);
        }
    }

    private void drawRipple(Canvas canvas) {
        // The alpha is 0 before any press and after a finished fade.
        if (mPaintAlpha == 0) {
            return;
        }
        mPaint.setColor(mColor);
        if (mHover && mPressed) {
            // The hover tint covers the whole view at half the ripple's opacity; the circle is
            // then drawn over it at full ripple opacity.
            mPaint.setAlpha(mPaintAlpha / 2);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
        mPaint.setAlpha(mPaintAlpha);
        canvas.drawCircle(mX, mY, mRadius, mPaint);
    }

    /**
     * Collects the ripple settings and wraps the view on create().
     */
    public static class RippleBuilder {
        private final View mChild;
        /**
         * Any setting left unset stays 0 or false; with alpha 0 nothing is drawn, and with
         * duration 0 the circle goes straight to full size.
         */
        private int mColor;
        private float mAlpha;
        private boolean mHover;
        private boolean mOverlay;
        private int mDuration;
        private int mFadeDuration;

        RippleBuilder(View child) {
            mChild = child;
        }

        public RippleBuilder rippleColor(int color) {
            mColor = color;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        public RippleBuilder rippleHover(boolean hover) {
            mHover = hover;
            return this;
        }

        public RippleBuilder rippleOverlay(boolean overlay) {
            mOverlay = overlay;
            return this;
        }

        public RippleBuilder rippleDuration(int duration) {
            mDuration = duration;
            return this;
        }

        public RippleBuilder rippleFadeDuration(int fadeDuration) {
            mFadeDuration = fadeDuration;
            return this;
        }

        public MaterialRippleLayout create() {
            ViewGroup parent = (ViewGroup) mChild.getParent();
            MaterialRippleLayout layout;
            // A view that is already wrapped keeps its layout and only the settings below are
            // replaced, so create() can be called again to restyle it.
            if (parent instanceof MaterialRippleLayout) {
                layout = (MaterialRippleLayout) parent;
            } else {
                layout = new MaterialRippleLayout(mChild.getContext());
                // The child's params are read before removal and given to the layout, so the
                // layout takes the child's size and slot while the child fills the layout.
                ViewGroup.LayoutParams params = mChild.getLayoutParams();
                int index = 0;
                // With no parent the layout is returned unattached, and the caller must add it to
                // a parent.
                if (parent != null) {
                    index = parent.indexOfChild(mChild);
                    parent.removeView(mChild);
                }
                layout.addView(mChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (parent != null) {
                    parent.addView(layout, index, params);
                }
            }
            layout.mColor = mColor;
            layout.mAlpha = mAlpha;
            layout.mHover = mHover;
            layout.mOverlay = mOverlay;
            layout.mDuration = mDuration;
            layout.mFadeDuration = mFadeDuration;
            return layout;
        }
    }
}
