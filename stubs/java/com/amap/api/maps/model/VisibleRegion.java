package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's VisibleRegion: the positions at the bottom corners of the map view.
 */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
