/*
 * Locating starts with startLocation and ends either on the first live fix or with stopLocation.
 * startLocation registers the one shared listener with each enabled provider. setLocation stores
 * each position in mLocation, but only the first one goes to the callback. Set the callback before
 * startLocation, because a position that arrives while no callback is set is stored and never
 * reported.
 */
package com.selbevia.android.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * The device's position from Android's location service: the last known position of the GPS and
 * network providers, then their updates until a live fix arrives or stopLocation is called. The
 * first position reaches the listener on the main thread after startLocation returns. Without a
 * location permission it asks the user for one, and locates on the next start.
 */
public class LocationHelper {

    public interface OnLocationChangedListener {
        void onLocationChanged(LatLng location);
    }

    private LatLng mLocation;
    private OnLocationChangedListener mOnLocationChangedListener;
    private LocationManager mLocationManager;
    /**
     * On its first update the listener unregisters itself. removeUpdates takes the listener, not a
     * provider, so one live fix ends the GPS and network updates together.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void startLocation(Activity activity) {
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // This path is taken only when both fine and coarse permission are missing. It requests
        // both with request code 0 and returns without locating.
        if (!fine && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return;
        }
        mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. A disabled provider is skipped and gets
        // no update request.
        List<String> enabled = mLocationManager.getProviders(true);
        Location lastKnown = null;
        for (String provider : fine ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER}) {
            if (!enabled.contains(provider)) {
                continue;
            }
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Keeps the newest cached position by its time. For example, a GPS fix at time 1000
            // and a network fix at time 2000 leave the network fix in lastKnown.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
            // minTime 0 and minDistance 0 ask for updates as often as the provider gives them,
            // delivered on the main thread.
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
        }
        if (lastKnown != null) {
            final Location location = lastKnown;
            // Posting holds the cached position back until startLocation has returned. The
            // mLocation check lets a live fix that came first take precedence over it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mLocation == null) {
                        setLocation(location);
                    }
                }
            });
        }
    }

    /**
     * Stops the updates that startLocation asked for, if they still run.
     */
    public void stopLocation() {
        // This stays null when startLocation stopped at the permission request, and then there is
        // nothing to remove.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private void setLocation(Location location) {
        // Later positions only replace mLocation, which getLocation returns; the callback fires
        // once.
        boolean first = mLocation == null;
        mLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (first && mOnLocationChangedListener != null) {
            mOnLocationChangedListener.onLocationChanged(mLocation);
        }
    }

    public boolean hasGetLocation() {
        return mLocation != null;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        mOnLocationChangedListener = listener;
    }
}
