package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap SDK's CameraUpdate: a move of the camera, made by CameraUpdateFactory.
 */
public abstract class CameraUpdate {

    /** Whether the move depends on the map view's size, so waits until the view has one. */
    abstract boolean needsSize();

    abstract CameraPosition apply(CameraPosition camera, int width, int height, float density);
}
