package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for the AMap SDK's Projection: turns positions into points of the map view and back,
 * with the Web Mercator projection of a map whose world is 256dp wide at zoom level 0.
 */
public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = worldSize(camera.zoom, density);
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** x of a longitude in a world 1 wide. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** y of a latitude in a world 1 high (0 at the top). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public Point toScreenLocation(LatLng position) {
        double px = (x(position.longitude) - x(mCamera.target.longitude)) * mWorldSize + mWidth / 2.0;
        double py = (y(position.latitude) - y(mCamera.target.latitude)) * mWorldSize + mHeight / 2.0;
        return new Point((int) Math.round(px), (int) Math.round(py));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / mWorldSize;
        double py = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / mWorldSize;
        return latLng(px, py);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, mHeight)),
                fromScreenLocation(new Point(mWidth, mHeight)));
    }
}
