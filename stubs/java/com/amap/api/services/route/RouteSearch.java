package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's RouteSearch (no registry serves the SDK). A driving route is
 * computed without a road map: it runs along the start's latitude to the end's longitude, then
 * along that longitude to the end (two steps). It answers on the main thread after the call
 * returns, with result code 0 (success). The query's mode, passed-by points and avoided areas
 * are taken as the SDK takes them and do not change the route.
 */
public class RouteSearch {
    public static final int DrivingDefault = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDriveRouteSearched(route(query.mFromAndTo.mFrom, query.mFromAndTo.mTo), 0);
                }
            }
        });
    }

    private static DriveRouteResult route(LatLonPoint from, LatLonPoint to) {
        LatLonPoint corner = new LatLonPoint(from.getLatitude(), to.getLongitude());
        List<DriveStep> steps = new ArrayList<DriveStep>();
        steps.add(new DriveStep(Arrays.asList(from, corner)));
        steps.add(new DriveStep(Arrays.asList(corner, to)));
        return new DriveRouteResult(Arrays.asList(new DrivePath(steps)));
    }
}
