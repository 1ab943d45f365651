/*
 * Draws a driving route on an AMap map through the library's DrivingRouteOverlay. It changes only
 * the start and end marker icons to the app's own drawables, and everything else about the route
 * comes from the base class.
 */
package com.selbevia.android.taxi.widget;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.selbevia.android.R;

public class DrivingRouteTool extends DrivingRouteOverlay {

    public DrivingRouteTool(Context context, AMap aMap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, aMap, drivePath, latLonPoint, latLonPoint2);
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        new BitmapDescriptorFactory();
        // The icon is loaded from an app drawable resource each time it is asked for, so changing
        // that resource changes the end marker.
        BitmapDescriptor reBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_end);
        return reBitmapDescriptor;
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        new BitmapDescriptorFactory();
        BitmapDescriptor reBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start);
        return reBitmapDescriptor;
    }
}
