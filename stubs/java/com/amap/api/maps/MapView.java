package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;

/**
 * Stand-in for the AMap SDK's MapView. It draws no tiles: it is a plain view that draws the lines
 * of its AMap, places each marker where the camera puts it and the open info window above its
 * marker, and hands the user's taps to the AMap's listeners. A drag pans the map; the + and -
 * buttons zoom it. A marker's view has the Marker as its tag and the info window has
 * INFO_WINDOW_TAG, so a test taps them as a user would:
 * mapView.findViewWithTag(marker).performClick().
 */
public class MapView extends FrameLayout {
    public static final String INFO_WINDOW_TAG = "amap.infoWindow";

    private final AMap mMap;
    private final LinearLayout mZoomControls;
    private final int mTouchSlop;
    private View mInfoWindow;
    private boolean mLoaded;
    private boolean mPanning;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMap = new AMap(this);
        mZoomControls = new LinearLayout(context);
        mZoomControls.setOrientation(LinearLayout.VERTICAL);
        mZoomControls.addView(zoomButton("+", 1));
        mZoomControls.addView(zoomButton("-", -1));
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    private Button zoomButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.moveCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom + step));
            }
        });
        return button;
    }

    /**
     * Empty here, as are the three lifecycle methods after it; the SDK's MapView needs these calls
     * from its host to create, resume, pause and save the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only clears markers and lines; the SDK's onDestroy also releases the map itself.
     */
    public void onDestroy() {
        mMap.clear();
    }

    public AMap getMap() {
        return mMap;
    }

    boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        MarkerOptions options = marker.getOptions();
        if (options.getIcon() != null) {
            view.setImageDrawable(options.getIcon().getDrawable(getResources()));
        } else {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(0xFFE53935);
            pin.setStroke(dp(2), Color.WHITE);
            pin.setSize(dp(16), dp(16));
            view.setImageDrawable(pin);
        }
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.markerTapped(marker);
            }
        });
        addView(view, indexOfChild(mInfoWindow != null ? mInfoWindow : mZoomControls),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkerView(Marker marker) {
        View view = findViewWithTag(marker);
        if (view != null) {
            removeView(view);
        }
    }

    void removeMarkerViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker || child == mInfoWindow) {
                removeViewAt(i);
            }
        }
        mInfoWindow = null;
    }

    void showInfoWindow(View window) {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
            mInfoWindow = null;
        }
        if (window == null) {
            return;
        }
        FrameLayout container = new FrameLayout(getContext());
        container.addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setTag(INFO_WINDOW_TAG);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.infoWindowTapped();
            }
        });
        mInfoWindow = container;
        addView(container, indexOfChild(mZoomControls), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The SDK's white window frame around contents, or around the marker's title and snippet. */
    View defaultInfoWindow(Marker marker, View contents) {
        if (contents == null && marker.getTitle() == null) {
            return null;
        }
        LinearLayout frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setPadding(dp(8), dp(8), dp(8), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), 0xFFCCCCCC);
        background.setCornerRadius(dp(4));
        frame.setBackgroundDrawable(background);
        if (contents != null) {
            frame.addView(contents);
        } else {
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            frame.addView(title);
            if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                frame.addView(snippet);
            }
        }
        return frame;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : mMap.getPolylines()) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                Point screen = projection.toScreenLocation(point);
                if (point == polyline.getPoints().get(0)) {
                    path.moveTo(screen.x, screen.y);
                } else {
                    path.lineTo(screen.x, screen.y);
                }
            }
            paint.setColor(polyline.getOptions().getColor());
            paint.setStrokeWidth(polyline.getOptions().getWidth());
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasSize()) {
            mMap.applyPendingUpdates();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = mMap.getProjection();
        View infoWindowMarkerView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Marker marker = (Marker) child.getTag();
                Point point = projection.toScreenLocation(marker.getPosition());
                int x = point.x - Math.round(marker.getOptions().getAnchorU() * child.getMeasuredWidth());
                int y = point.y - Math.round(marker.getOptions().getAnchorV() * child.getMeasuredHeight());
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                if (marker == mMap.getInfoWindowMarker()) {
                    infoWindowMarkerView = child;
                }
            }
        }
        if (mInfoWindow != null && infoWindowMarkerView != null) {
            int x = (infoWindowMarkerView.getLeft() + infoWindowMarkerView.getRight() - mInfoWindow.getMeasuredWidth()) / 2;
            int y = infoWindowMarkerView.getTop() - mInfoWindow.getMeasuredHeight();
            mInfoWindow.layout(x, y, x + mInfoWindow.getMeasuredWidth(), y + mInfoWindow.getMeasuredHeight());
        }
        if (!mLoaded && hasSize()) {
            mLoaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mMap.mapLoaded();
                }
            });
        }
    }

    /**
     * Handles only a one-finger drag and a tap; the SDK's MapView also zooms on a pinch or a
     * double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mPanning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPanning && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mPanning = true;
                }
                if (mPanning) {
                    Point centre = new Point(Math.round(getWidth() / 2f - (event.getX() - mLastX)),
                            Math.round(getHeight() / 2f - (event.getY() - mLastY)));
                    mMap.moveCamera(CameraUpdateFactory.changeLatLng(mMap.getProjection().fromScreenLocation(centre)));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mPanning) {
                    LatLng position = mMap.getProjection().fromScreenLocation(
                            new Point(Math.round(event.getX()), Math.round(event.getY())));
                    mMap.mapTapped(position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
