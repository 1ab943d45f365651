/*
 * Lets the user pick a business district or an administrative district, shown as two tabs in a
 * ViewPager. onCreate reads cityId and hotelPositionId from the intent and exposes them through
 * public getters. The adapter creates the business-list fragment at position 0 and the canton-list
 * fragment at position 1. Each page gets a listener that passes the chosen
 * GetBusinessAndDistinctList to finishWith. finishWith returns the chosen model under the key
 * "model" with result code 1 and closes the activity.
 */
package com.selbevia.android.hotel.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.hotel.fragment.HotelBusinessListFragment;
import com.selbevia.android.hotel.fragment.HotelCantonListFragment;
import com.selbevia.android.hotel.model.HotelCityModel;

public class HotelLocationListActivity extends BaseActivity {
    ViewPager mViewPager;
    HotelLocationPagerAdapter adapter;

    HotelCityModel checkInCity;//带过来的城市

    int cityId;//城市id
    /**
     * Starts as "" but is overwritten in onCreate by the extra, which is null when the caller does
     * not supply it.
     */
    String hotelPositionId = "";//区域id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_location_fragment);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.hotel_location_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the caller passes no city id.
        cityId = getIntent().getIntExtra("cityId", 0);
        hotelPositionId = getIntent().getStringExtra("hotelPositionId");
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new HotelLocationPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments instantiated while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text is white at alpha 0x88; selected tab text is opaque white.
        tabLayout.setTabTextColors(0x88ffffff, 0xffffffff);
        // setupWithViewPager creates one tab per page and takes its label from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCheckInCity(HotelCityModel city) {
        checkInCity = city;
    }

    public int getCityId() {
        return cityId;
    }

    //区域碎片code
    public String getHotelPositionId() {
        return hotelPositionId;
    }

    private void finishWith(GetBusinessAndDistinctList model) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        // The result code is 1 rather than RESULT_OK (-1), so the caller must test for 1 to read
        // the "model" extra.
        setResult(1, intent);
        finish();
    }

    //商圈，行政区
    private class HotelLocationPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by page position, so the array needs at least getCount() entries: 0 for business
         * districts and 1 for administrative districts.
         */
        String[] mPagerTitleArray = getResources().getStringArray(R.array.hotel_location_title_array);

        public HotelLocationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPagerTitleArray[position];
        }

        /**
         * Created once per adapter and handed to every instance of the page, whether new or
         * restored.
         */
        final HotelBusinessListFragment.OnBusinessListener mBusinessListener = new HotelBusinessListFragment.OnBusinessListener() {

            @Override
            public void onBusiness(GetBusinessAndDistinctList model) {
                finishWith(model);
            }
        };

        final HotelCantonListFragment.OnBusinessListener mCantonListener = new HotelCantonListFragment.OnBusinessListener() {

            @Override
            public void onBusiness(GetBusinessAndDistinctList model) {
                finishWith(model);
            }
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments do not pass through getItem, so the listeners are set here, for
            // new and restored pages alike.
            Object item = super.instantiateItem(container, position);
            if (item instanceof HotelBusinessListFragment) {
                ((HotelBusinessListFragment) item).setOnBusinessListener(mBusinessListener);
            } else if (item instanceof HotelCantonListFragment) {
                ((HotelCantonListFragment) item).setOnBusinessListener(mCantonListener);
            }
            // The item is returned whether or not it matched either fragment type.
            return item;
        }

        @Override
        public Fragment getItem(int pos) {
            // Any position other than 0 yields the canton list; with a count of 2, that is only
            // position 1.
            if (pos == 0) {
                return new HotelBusinessListFragment();
            } else {
                return new HotelCantonListFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }


    }
}
