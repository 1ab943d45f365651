/*
 * addToMap and zoomToSpan walk the same points in the same order: start, each step's polyline,
 * then end. removeFromMap undoes addToMap and keys on the polyline, so it does nothing before
 * addToMap or when called a second time.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

/**
 * Stand-in for the AMap SDK's DrivingRouteOverlay: draws a DrivePath on a map as a line from the
 * start through its steps to the end, with a marker at the start and one at the end (the map's
 * default pin unless a subclass gives their icons).
 */
public class DrivingRouteOverlay {
    private static final int ROUTE_COLOR = 0xFF537EDC;
    private static final float ROUTE_WIDTH = 18f;
    private static final int SPAN_PADDING = 50;

    private final AMap mAMap;
    private final DrivePath mDrivePath;
    private final LatLng mStart;
    private final LatLng mEnd;
    private Polyline mPolyline;
    private Marker mStartMarker;
    private Marker mEndMarker;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end) {
        mAMap = aMap;
        mDrivePath = drivePath;
        mStart = latLng(start);
        mEnd = latLng(end);
    }

    public void addToMap() {
        PolylineOptions line = new PolylineOptions().color(ROUTE_COLOR).width(ROUTE_WIDTH).add(mStart);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                line.add(latLng(point));
            }
        }
        mPolyline = mAMap.addPolyline(line.add(mEnd));
        mStartMarker = mAMap.addMarker(new MarkerOptions().position(mStart).icon(getStartBitmapDescriptor()));
        mEndMarker = mAMap.addMarker(new MarkerOptions().position(mEnd).icon(getEndBitmapDescriptor()));
    }

    public void removeFromMap() {
        if (mPolyline != null) {
            mPolyline.remove();
            mStartMarker.remove();
            mEndMarker.remove();
            mPolyline = null;
        }
    }

    /** Moves the camera so that the whole route shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(mStart).include(mEnd);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                bounds.include(latLng(point));
            }
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SPAN_PADDING));
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return null;
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return null;
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
