/*
 * Shows the driving route and the assigned driver for one order. onCreate reads the order id and
 * both coordinate pairs from the intent, then starts two independent asynchronous lookups: a
 * driving-route search, whose result arrives in onDriveRouteSearched and is drawn on the map, and
 * a driver query, whose callback fills the three text views. Neither lookup waits for the other,
 * so the driver text and the route can appear in either order. The lifecycle overrides pass each
 * activity event on to the MapView.
 */
package com.selbevia.android.taxi.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.taxi.GetDriverByOrderIdRequest;
import com.selbevia.android.business.taxi.GetDriverByOrderIdResponse;
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.taxi.widget.DrivingRouteTool;

/**
 * The driver who took an order booked for now, and the driving route from start to destination.
 * Extras: tpOrderId (String), start_lat, start_lang, dest_lat, dest_lang (double).
 */
public class TaxiRouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    /**
     * Assigned in onCreate and used by every lifecycle forward below, so none of them may run
     * before onCreate.
     */
    private MapView mMapView;
    private TextView mTvDriverName;
    private TextView mTvDriverCar;
    private TextView mTvDriverPhone;
    /**
     * Kept as fields because the route callback hands these same points to the overlay.
     */
    private LatLonPoint mStart;
    private LatLonPoint mEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_route_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.taxi_route_title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
        mTvDriverName = (TextView) findViewById(R.id.driver_name);
        mTvDriverCar = (TextView) findViewById(R.id.driver_car);
        mTvDriverPhone = (TextView) findViewById(R.id.driver_phone);
        mMapView = (MapView) findViewById(R.id.route_map_view);
        // The MapView gets onCreate with the saved state before its map is used for the route.
        mMapView.onCreate(savedInstanceState);

        // An absent extra reads as 0, so a missing coordinate becomes 0 instead of failing here.
        mStart = new LatLonPoint(getIntent().getDoubleExtra("start_lat", 0), getIntent().getDoubleExtra("start_lang", 0));
        mEnd = new LatLonPoint(getIntent().getDoubleExtra("dest_lat", 0), getIntent().getDoubleExtra("dest_lang", 0));
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // The query passes the default driving strategy, no waypoints, no avoid areas and an empty
        // avoid road; the result comes back asynchronously to this activity as listener.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
                new RouteSearch.FromAndTo(mStart, mEnd), RouteSearch.DrivingDefault, null, null, ""));
        // Runs alongside the route search started above, not after it.
        queryDriver(getIntent().getStringExtra("tpOrderId"));
    }

    private void queryDriver(String tpOrderId) {
        GetDriverByOrderIdRequest request = new GetDriverByOrderIdRequest();
        request.orderId = tpOrderId;
        // Signed as the status query is: the secret, the app key and the order id.
        request.sig = TaxiHelper.sign("appkey=YOUR_APP_KEY&order_id=" + tpOrderId);
        TaxiBusinessHelper.queryDriverInfo(request, new ResponseCallback<GetDriverByOrderIdResponse>() {
            @Override
            public void onSuccess(GetDriverByOrderIdResponse response) {
                mTvDriverName.setText(response.driverName);
                mTvDriverCar.setText(getString(R.string.taxi_route_car, response.driverCarType, response.driverCard));
                mTvDriverPhone.setText(response.driverPhone);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure the error message fills the name slot, while the car and phone views
                // keep whatever they showed.
                mTvDriverName.setText(errorMsg);
            }
        });
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Only rCode 0 with at least one path counts as success; any other code, a null result or
        // an empty path list shows the failure toast.
        if (rCode == 0 && result != null && result.getPaths() != null && !result.getPaths().isEmpty()) {
            // Only the first returned path is drawn, even when the search gives several.
            DrivingRouteTool overlay = new DrivingRouteTool(this, mMapView.getMap(), result.getPaths().get(0), mStart, mEnd);
            overlay.removeFromMap();
            overlay.addToMap();
            overlay.zoomToSpan();
        } else {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_route_failed));
        }
    }

    /**
     * Required by the listener interface; only a driving search is started here, so bus and walk
     * results are ignored.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forward comes after the activity's own super call.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state goes into the same bundle that onCreate later passes back to the MapView.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
