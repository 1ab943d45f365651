package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's GeocodeSearch (no registry serves the SDK). Reverse geocoding
 * answers, on the main thread after the call returns, with the place of places.csv (shipped next
 * to this class) nearest to the query's position if it lies within PLACE_RADIUS meters, else
 * with an address whose fields are empty, as the SDK answers for a position it knows nothing of.
 * Result code 0 is success.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    static final double PLACE_RADIUS = 20000;
    private static List<String[]> sPlaces;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(query, nearestAddress(query.getPoint())), 0);
                }
            }
        });
    }

    private static RegeocodeAddress nearestAddress(LatLonPoint point) {
        String[] nearest = null;
        double nearestDistance = PLACE_RADIUS;
        for (String[] place : places()) {
            double distance = AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()),
                    new LatLng(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return new RegeocodeAddress("", "", "");
        }
        return new RegeocodeAddress(nearest[2], nearest[3], nearest[4]);
    }

    /**
     * The rows of places.csv: latitude, longitude, formatted address, city, province, name of the
     * place. PoiSearch searches the same places.
     */
    public static synchronized List<String[]> places() {
        if (sPlaces == null) {
            List<String[]> places = new ArrayList<String[]>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        GeocodeSearch.class.getResourceAsStream("places.csv"), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.length() > 0 && !line.startsWith("#")) {
                            places.add(line.split(",", -1));
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.csv unreadable", e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }
}
