/*
 * Clips the drawing of its children to a circle whose radius an Animation moves between zero and
 * the distance to the farthest corner. reveal sets the centre and starting radius and starts the
 * animation; each frame stores the new radius and redraws, and dispatchDraw clips to that circle
 * while mAnimating is set. When the animation ends, mContentShown takes the final state, so after
 * hide the children stay undrawn, and the caller's listener is told.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows its children through a circle: show grows the circle from a point
 * until it covers the layout, hide shrinks it back to the point, each over the given time, and
 * then hands the end of the animation to the listener.
 */
public class RevealLayout extends FrameLayout {
    private final Path mClipPath = new Path();
    /**
     * Whether children are drawn when no animation runs; mAnimating takes precedence over it in
     * dispatchDraw.
     */
    private boolean mContentShown = true;
    private boolean mAnimating = false;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public RevealLayout(Context context) {
        this(context, null);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hardware canvases clip to a path only from API 18 on.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Shows or hides the children at once, without animation.
     */
    public void setContentShown(boolean shown) {
        mContentShown = shown;
        invalidate();
    }

    public void show(int x, int y, int duration, Animation.AnimationListener listener) {
        reveal(x, y, duration, true, listener);
    }

    public void hide(int x, int y, int duration, Animation.AnimationListener listener) {
        reveal(x, y, duration, false, listener);
    }

    private void reveal(int x, int y, int duration, final boolean show,
                        final Animation.AnimationListener listener) {
        mCenterX = x;
        mCenterY = y;
        // The farthest corner makes the full circle cover the whole layout: in a 400x300 layout
        // from (100, 50), dx is 300, dy is 250 and the radius is about 390.5.
        final float maxRadius = farthestCornerDistance(x, y);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Interpolated time runs from 0 to 1, so show grows the radius and hide shrinks
                // it.
                mRadius = maxRadius * (show ? interpolatedTime : 1 - interpolatedTime);
                invalidate();
            }
        };
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimating = false;
                mContentShown = show;
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        // Set before starting so the first frame drawn uses the starting circle, not the previous
        // radius.
        mRadius = show ? 0 : maxRadius;
        mAnimating = true;
        startAnimation(animation);
    }

    private float farthestCornerDistance(int x, int y) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mAnimating) {
            // Saving and restoring keeps the clip from reaching anything drawn after the children.
            int saveCount = canvas.save();
            // One Path is reused for every frame, so it is reset before the new circle is added.
            mClipPath.reset();
            mClipPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else if (mContentShown) {
            super.dispatchDraw(canvas);
        }
    }
}
