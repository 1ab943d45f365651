package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's RegeocodeQuery: the position to turn into an address. The
 * radius (meters searched for points of interest) and the kind of coordinates are taken as the SDK
 * takes them; the stand-in finds no points of interest and reads positions as they are.
 */
public class RegeocodeQuery {
    private final LatLonPoint mPoint;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }
}
