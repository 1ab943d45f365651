package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap SDK's CameraUpdateFactory. Zoom levels run from 3 to 19.
 */
public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            boolean needsSize() {
                return false;
            }

            @Override
            CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(target, camera.zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            boolean needsSize() {
                return false;
            }

            @Override
            CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(camera.target, clampZoom(zoom));
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that shows them inside padding px. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            boolean needsSize() {
                return true;
            }

            @Override
            CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double base = Projection.worldSize(0, density);
                double scale = Math.min(Math.max(1, width - 2 * padding) / ((east - west) * base),
                        Math.max(1, height - 2 * padding) / ((south - north) * base));
                float zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
                return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), zoom);
            }
        };
    }
}
