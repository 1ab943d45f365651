package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's AMap, the controller of a MapView: it keeps the markers, the camera
 * (Beijing at zoom 10 until moved, as the SDK starts) and the listeners, and MapView draws them and
 * hands it the user's taps. Camera moves that need the view's size wait until it has one.
 */
public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<CameraUpdate> mPendingUpdates = new ArrayList<CameraUpdate>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private Marker mInfoWindowMarker;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapLoadedListener mOnMapLoadedListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;

    AMap(MapView mapView) {
        mMapView = mapView;
        mUiSettings = new UiSettings(mapView);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mMapView.addMarkerView(marker);
        return marker;
    }

    /** Used by Marker: takes marker (and its info window) off the map. */
    public void removeMarker(Marker marker) {
        marker.hideInfoWindow();
        mMarkers.remove(marker);
        mMapView.removeMarkerView(marker);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        mMapView.invalidate();
        return polyline;
    }

    /** Used by Polyline: takes polyline off the map. */
    public void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
        mMapView.invalidate();
    }

    List<Polyline> getPolylines() {
        return mPolylines;
    }

    /** Removes every marker (and the info window) and every line. */
    public void clear() {
        mInfoWindowMarker = null;
        mMarkers.clear();
        mPolylines.clear();
        mMapView.removeMarkerViews();
        mMapView.invalidate();
    }

    /** The markers whose position is inside the map view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        Projection projection = getProjection();
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (point.x >= 0 && point.y >= 0 && point.x <= mMapView.getWidth() && point.y <= mMapView.getHeight()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        if (!mPendingUpdates.isEmpty() || (update.needsSize() && !mMapView.hasSize())) {
            mPendingUpdates.add(update);
            return;
        }
        mCamera = update.apply(mCamera, mMapView.getWidth(), mMapView.getHeight(), density());
        mMapView.requestLayout();
        mMapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight(), density());
    }

    /** Used by Marker: shows the info window of marker (null: none). */
    public void setInfoWindowMarker(Marker marker) {
        mInfoWindowMarker = marker;
        mMapView.showInfoWindow(marker == null ? null : infoWindowView(marker));
    }

    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    private View infoWindowView(Marker marker) {
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoContents(marker);
            window = mMapView.defaultInfoWindow(marker, contents);
        }
        return window;
    }

    private float density() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    void applyPendingUpdates() {
        for (CameraUpdate update : mPendingUpdates) {
            mCamera = update.apply(mCamera, mMapView.getWidth(), mMapView.getHeight(), density());
        }
        mPendingUpdates.clear();
    }

    void mapLoaded() {
        if (mOnMapLoadedListener != null) {
            mOnMapLoadedListener.onMapLoaded();
        }
    }

    /** A tap on a marker: the listener's, or by default the marker's info window opens. */
    void markerTapped(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    void infoWindowTapped() {
        if (mOnInfoWindowClickListener != null && mInfoWindowMarker != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    void mapTapped(LatLng position) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(position);
        }
    }
}
