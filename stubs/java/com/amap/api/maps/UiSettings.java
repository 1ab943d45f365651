package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's UiSettings: whether the map shows its zoom buttons (it does by
 * default).
 */
public final class UiSettings {
    private final MapView mMapView;

    UiSettings(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mMapView.showZoomControls(enabled);
    }
}
