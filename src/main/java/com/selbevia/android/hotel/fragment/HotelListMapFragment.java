/*
 * Shows hotels as markers on an AMap map and opens a hotel's detail page from its info window.
 * Markers come either from a visible-region search, whose results reach addMarkers(data), or from
 * the rows already loaded in the activity's list adapter, through addMarkers(). Each marker's
 * title is the hotel's index in markerHotels, and getInfoWindow and onInfoWindowClick parse it
 * back to find the hotel. markerHotels must therefore keep the list the titles were made from. A
 * mask view covers the map while a region search runs, and the MapView receives its lifecycle
 * calls from the fragment's own.
 */
package com.selbevia.android.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelListModel;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.hotel.activity.HotelListActivity;
import com.selbevia.android.hotel.adapter.HotelListAdapter;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HotelListMapFragment extends Fragment implements AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {

    MapView mapView;
    AMap aMap;
    View maskView;
    HotelListAdapter adapter;
    /**
     * The last tapped marker, kept so that a tap on the map can hide its info window.
     */
    Marker currentMarker;
    /**
     * The list that marker titles index into; hotels without usable coordinates stay in it so that
     * the indexes still match.
     */
    ArrayList<HotelListModel> markerHotels;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_list_map_fragment, container, false);
        mapView = (MapView) view.findViewById(R.id.map);
        // The MapView needs the fragment's lifecycle passed on, starting with onCreate here;
        // onResume, onPause and onDestroyView pass on the rest.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);

        maskView = view.findViewById(R.id.shadow_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);

        aMap.setOnInfoWindowClickListener(this);
    }

    public void searchVisibleRegion() {

        // The search center is the camera target, and the radius is the straight-line distance
        // between the near left and near right corners of the visible region, which is the width
        // of its bottom edge.
        LatLng center = aMap.getCameraPosition().target;

        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        float radius = AMapUtils.calculateLineDistance(visibleRegion.nearLeft, visibleRegion.nearRight);

        HotelListActivity activity = (HotelListActivity) getActivity();
        activity.searchVisibleRegion(center, radius);
        activity.disableSortBtn();

        // The mask stays up until addMarkers(data) runs with the results.
        maskView.setVisibility(View.VISIBLE);

    }

    /**
     * Keeps the given list itself as markerHotels, clears the map and adds a marker titled with
     * index i for each hotel that has coordinates. Skipped hotels still use up an index, so with 3
     * hotels where the second has no coordinates, the markers are titled 0 and 2.
     */
    public void addMarkers(ArrayList<HotelListModel> data) {
        // Empty or null results leave the old markers as they are and only hide the mask.
        if (data == null || data.size() == 0) {
            maskView.setVisibility(View.GONE);
            return;
        }

        final int length = data.size();
        markerHotels = data;
        aMap.clear();

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < length; i++) {
            final HotelListModel item = data.get(i);
            // Items with a missing latitude or longitude, or one not above 0, get no marker and do
            // not widen the camera bounds.
            if (item.latitude == null || item.longitude == null || Double.valueOf(item.latitude) <= 0.0 || Double.valueOf(item.longitude) <= 0.0) {
                // 经纬度有一个不大于0的话，跳过这个元素
                continue;
            }

            LatLng position = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
            boundsBuilder.include(position);
            String title = "" + i;
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_big));
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(icon).position(position).title(title).snippet(item.hotelName).draggable(false));

        }

        try {
            LatLngBounds bounds = boundsBuilder.build();
            // The camera is fitted to every added marker with 10 pixels of padding. Any exception
            // here is printed and ignored, so the mask is still hidden below.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

        maskView.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the markers from the activity's loaded rows, leaving out the adapter's last row:
     * with 21 rows, items 0 to 19 are used. Every row goes into markerHotels, even rows without
     * coordinates, so titles and indexes match. Unlike addMarkers(data), this never touches the
     * mask, and an empty or missing adapter leaves the map as it is.
     */
    public void addMarkers() {
        HotelListActivity activity = (HotelListActivity) getActivity();
        adapter = activity.getLoadedData();

        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        final int length = adapter.getItemCount() - 1;
        aMap.clear();
        markerHotels = new ArrayList<HotelListModel>();

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < length; i++) {
            final HotelListModel item = adapter.getItem(i);
            markerHotels.add(item);

            if (item.latitude == null || item.longitude == null || Double.valueOf(item.latitude) <= 0.0 || Double.valueOf(item.longitude) <= 0.0) {
                // 经纬度有一个不大于0的话，跳过这个元素
                continue;
            }

            LatLng position = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
            boundsBuilder.include(position);
            String title = "" + i;
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_big));
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(icon).position(position).title(title).snippet(item.hotelName).draggable(false));

        }

        try {
            LatLngBounds bounds = boundsBuilder.build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onMapLoaded() {

    }

    @Override
    public View getInfoContents(final Marker marker) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoWindow(final Marker marker) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.hotel_map_item_info_layout, null, false);

        String title = marker.getTitle();
        int pos = StringUtils.parseStringToInteger(title);

        HotelListModel item = markerHotels.get(pos);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView nameText = (TextView) view.findViewById(R.id.name);
        TextView priceText = (TextView) view.findViewById(R.id.price);

        Picasso.with(getActivity().getApplicationContext()).load(item.img).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(image);
        nameText.setText(item.hotelName);
        String priceStr = String.format(getString(R.string.price_init), (int) item.lowestPrice);
        SpannableString spannableString = new SpannableString(priceStr);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (CommonHelper.isEnlishLanuage(getActivity())) {
            spannableString.setSpan(new TextAppearanceSpan(getActivity().getApplicationContext(), R.style.text_plus_style), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new TextAppearanceSpan(getActivity().getApplicationContext(), R.style.text_plus_style), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        priceText.setText(spannableString);

        return view;
    }

    /**
     * Returning true consumes the tap, so the map's default marker handling does not run and the
     * window is shown here instead.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Opens the detail page of the hotel found through the marker's title index.
        String title = marker.getTitle();
        int pos = StringUtils.parseStringToInteger(title);

        HotelListModel item = markerHotels.get(pos);

        HotelListActivity activity = (HotelListActivity) getActivity();

        activity.toDetailPage(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed before the fragment's view is torn down.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the window of the last tapped marker.
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }
    }
}
