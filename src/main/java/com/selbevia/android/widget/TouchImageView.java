/*
 * Zooms and pans by setting the view's own scale and translation, not an image matrix. Touches go
 * first to a ScaleGestureDetector, whose pinch feeds zoomTo, and otherwise to a GestureDetector
 * for taps, double taps and drags. zoomTo clamps the zoom and calls panTo, which clamps the
 * offset, and every new image resets to zoom 1.
 */
package com.selbevia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (up to 4 times) and, once zoomed, pans with one;
 * a double tap zooms back out and a single tap is a click. A new image starts unzoomed.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(1f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panTo(getTranslationX() - distanceX, getTranslationY() - distanceY);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomTo(1f);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        zoomTo(1f);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        zoomTo(1f);
    }

    private void zoomTo(float zoom) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        setScaleX(zoom);
        setScaleY(zoom);
        panTo(getTranslationX(), getTranslationY());
    }

    private void panTo(float x, float y) {
        float maxX = (getScaleX() - 1) * getWidth() / 2;
        // The view may shift by half its growth each way: width 400px at zoom 2 allows plus or
        // minus 200px; at zoom 1 the limit is 0, so the view stays put.
        float maxY = (getScaleY() - 1) * getHeight() / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleX() > 1f && getParent() != null) {
            // While zoomed, a scrolling parent may not take the drag away.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        MotionEvent parentEvent = MotionEvent.obtain(event);
        // The view moves under the finger as it scales and shifts, so events are turned into
        // parent coordinates, which stay still, before the detectors see them.
        parentEvent.transform(getMatrix());
        mScaleDetector.onTouchEvent(parentEvent);
        // Skipping the gesture detector during a pinch keeps the two fingers from also panning.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(parentEvent);
        }
        parentEvent.recycle();
        // Always true, so the view keeps getting the rest of each gesture.
        return true;
    }
}
