package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's LatLng (no registry serves the SDK): a position in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
