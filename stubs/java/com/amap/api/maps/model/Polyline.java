package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

/**
 * Stand-in for the AMap SDK's Polyline: a line the map holds, made by AMap.addPolyline.
 */
public final class Polyline {
    private final AMap mMap;
    private final PolylineOptions mOptions;

    public Polyline(AMap map, PolylineOptions options) {
        mMap = map;
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public PolylineOptions getOptions() {
        return mOptions;
    }

    public void remove() {
        mMap.removePolyline(this);
    }
}
