package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's CameraPosition: the map's centre and zoom level (no tilt or
 * bearing: the stand-in map is flat and north up).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
