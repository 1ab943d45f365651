/*
 * Shows a hotel's pictures in a grid that grows page by page as the user scrolls, and opens a
 * tapped picture in a full-screen viewer. onCreate seeds the adapter and paging state from an
 * optional parcelable extra. onScroll advances page and calls getHotelImages when the grid's end
 * is visible, and the request callback appends the results and updates totalPage and hasMoreItems.
 * isLoading is shared between onScroll and that callback so that only one page request is pending
 * at a time.
 */
package com.selbevia.android.hotel.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.GetHotelImageListData;
import com.selbevia.android.business.hotel.GetHotelImageListRequest;
import com.selbevia.android.business.hotel.GetHotelImageListResponse;
import com.selbevia.android.business.hotel.HotelImageModel;
import com.selbevia.android.hotel.adapter.HotelPictureGridViewAdapter;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.widget.TouchImageView;
import com.squareup.picasso.Picasso;

public class HotelPicturesActivity extends BaseActivity implements AbsListView.OnScrollListener,HotelPictureGridViewAdapter.OnClickItemListener,View.OnClickListener{

    GridView gridView;
    HotelPictureGridViewAdapter hotelPictureGridViewAdapter;
    GetHotelImageListData data;
    boolean isLoading = false;
    boolean hasMoreItems = false;
    TouchImageView mImageView;
    View fragment;
    TextView imageName;

    @Override
    public void setOnClickItem(HotelImageModel model) {
        // Shows the overlay and makes the window full-screen; the same drawable serves as both
        // loading placeholder and error image.
        fragment.setVisibility(View.VISIBLE);
        imageName.setText(model.imageName);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Picasso.with(getApplicationContext()).load(model.imageUrl).placeholder(R.drawable.place_holder_big).error(R.drawable.place_holder_big).into(mImageView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image :
                // Undoes exactly what setOnClickItem set: hides the overlay and drops the
                // full-screen flag.
                fragment.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    int page;
    int totalPage;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // For example, firstVisibleItem 12 with 8 visible gives 20, which matches a totalItemCount
        // of 20 and so triggers a load.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        // onScroll fires repeatedly while scrolling, so the isLoading check keeps the same bottom
        // position from sending duplicate requests.
        if (!isLoading && hasMoreItems) {
            // Load the next page once the last item is visible
            if (lastVisibleItem == totalItemCount) {
                page = page+1;
                getHotelImages();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_pictures_layout);

        setUpToolbar();
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data = getIntent().getParcelableExtra("data");
        gridView = (GridView)findViewById(R.id.pic_grid_view);
        fragment = findViewById(R.id.fragment);
        imageName = (TextView)findViewById(R.id.image_name);
        mImageView = (TouchImageView)findViewById(R.id.image);
        mImageView.setOnClickListener(this);
        gridView.setOnScrollListener(this);
        hotelPictureGridViewAdapter = new HotelPictureGridViewAdapter(getApplicationContext());
        hotelPictureGridViewAdapter.setOnClickItemListener(this);
        // With no data passed in, paging starts at page 0 with an assumed totalPage of 10. The
        // grid is empty, so a scroll callback with 0 + 0 equal to a total of 0 would request page
        // 1.
        if (data == null) {
            page = 0;
            totalPage = 10;
            hasMoreItems = true;
            gridView.setAdapter(hotelPictureGridViewAdapter);

        } else {
            page = data.page;
            totalPage = data.totalPage;
            // Further loading is allowed only when the passed page is not the last; page 3 of 3
            // leaves hasMoreItems false.
            if (page < totalPage) {
                hasMoreItems = true;
            }
            hotelPictureGridViewAdapter.addAll(data.hotelImages);
            gridView.setAdapter(hotelPictureGridViewAdapter);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true; //consume
                break;
            default:
                result =  super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    private void getHotelImages() {
        isLoading = true;
        // The hotel id is read from the intent on every request and defaults to 0 when the extra
        // is missing.
        int hotelId = getIntent().getIntExtra("id",0);
        GetHotelImageListRequest request = new GetHotelImageListRequest();
        request.hotelId = hotelId;
        request.page = page;
        // Every request asks for a fixed page size of 20 images.
        request.pageSize = 20;
        HotelBussinessHelper.getHotelImageList(request, new ResponseCallback<GetHotelImageListResponse>() {
            @Override
            public void onSuccess(GetHotelImageListResponse response) {
                // Loading stops once page reaches the total reported by the response.
                totalPage = response.data.totalPage;
                // page was already incremented before the request, so page 2 with totalPage 2 sets
                // hasMoreItems to false and stops further loads.
                hasMoreItems = (page < totalPage);
                hotelPictureGridViewAdapter.addAll(response.data.hotelImages);
                hotelPictureGridViewAdapter.notifyDataSetChanged();
                // isLoading is reset once the response arrives, so another page is requested only
                // after the pending one finished.
                isLoading = false;
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Rolls back the increment made in onScroll, so the next scroll to the bottom
                // retries the same page.
                page = page - 1;
                isLoading = false;
            }
        });
    }
}
