package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the AMap SDK's BitmapDescriptor: the image a marker is drawn with, a bitmap or an
 * app resource (read when the map draws it).
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        mBitmap = bitmap;
        mResId = resId;
    }

    public Drawable getDrawable(Resources resources) {
        return mBitmap != null ? new BitmapDrawable(resources, mBitmap) : resources.getDrawable(mResId);
    }
}
