/*
 * Shows one hotel on an AMap map with a popup listing its price, address and image. onCreate reads
 * the name, lowest price, image URL and coordinates from the intent, then centers the camera on
 * that point at zoom 15. Once the map has loaded, it adds a marker there and opens the marker's
 * info window. The activity is its own InfoWindowAdapter: getInfoWindow returns null, so the map
 * keeps its default frame and takes the inner view from getInfoContents. The MapView lifecycle
 * calls are forwarded from the matching activity callbacks.
 */
package com.selbevia.android.hotel.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class HotelMapDetailActivity extends BaseActivity implements AMap.InfoWindowAdapter {

    MapView mapView;
    AMap aMap;
    String name;
    String img;
    /**
     * 0 when the extra is missing. In that case no price text is set and the price view keeps its
     * inflated state.
     */
    int lowestPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_layout);
        name = getIntent().getStringExtra("name");
        lowestPrice = getIntent().getIntExtra("lowestPrice", 0);
        img = getIntent().getStringExtra("img");
        setUpToolbar();
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.map1);
        // The MapView must receive onCreate with the saved state before getMap is called.
        // onResume, onPause, onSaveInstanceState and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Missing coordinates default to latitude 0 and longitude 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        final LatLng latlng = new LatLng(latitude, longitude);
        // Registered before any marker exists, so the showInfoWindow call inside onMapLoaded uses
        // this adapter.
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_big));
                // The marker is added only once the map has loaded. An anchor of 0.5, 0.5 centers
                // the icon on the hotel's position.
                Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F).
                        icon(bd)
                        .position(latlng)
                        .title(name)
                        .snippet("")
                        .draggable(false));
                marker.showInfoWindow();
            }
        });
        // Two separate moves without animation: first center on the point, then set zoom 15.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the map draw its default window frame and call getInfoContents
        // for the view inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated with no parent because the view is handed to the map rather than attached to a
        // layout.
        View view = getLayoutInflater().inflate(R.layout.hotel_detail_map_pop, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView addressText = (TextView) view.findViewById(R.id.address);
        TextView price = (TextView) view.findViewById(R.id.price);
        if (lowestPrice != 0) {
            String text = String.format(getString(R.string.price_init), lowestPrice);
            SpannableString ss = new SpannableString(text);
            // The first character is set to 12 dip (the true argument means dip).
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                // In English the last 4 characters are styled; otherwise only the last 1 is. For a
                // formatted price text of length 8, the English span covers indices 4 to 7. The
                // text must be at least 4 characters long for this range to be valid.
                ss.setSpan(new TextAppearanceSpan(getApplicationContext().getApplicationContext(), R.style.text_plus_style), ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new TextAppearanceSpan(getApplicationContext().getApplicationContext(), R.style.text_plus_style), ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            price.setText(ss);
        }

        // The address is read from the intent each time the contents are built. An empty address
        // hides its view instead of leaving a blank line.
        String address = getIntent().getStringExtra("address");
        if (!StringUtils.isEmpty(address)) {
            addressText.setText(address);
        } else {
            addressText.setVisibility(View.GONE);
        }
        // An image is requested only for a non-null, non-empty URL. place_holder is shown while it
        // loads and if loading fails.
        if (img != null && !"".equals(img)) {
            Picasso.with(HotelMapDetailActivity.this).load(img).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(image);
        }

        return view;

    }
}
