package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's LatLonPoint (no registry serves the SDK): a position in
 * degrees.
 */
public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
