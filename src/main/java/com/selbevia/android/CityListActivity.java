/*
 * Shows a city picker for one of three businesses, chosen by the integer extra under
 * BUSINESS_TYPE: 0 for flights, 1 for hotels, 2 for trains. onCreate sets the title, adds the
 * matching list fragment under a fixed tag and prepares the search result list. Each search
 * keystroke finds that fragment again by its tag, asks it to filter by keyword and pushes the
 * result into the adapter. saveData hands the chosen city back to the caller under a per-business
 * extra key and result code, then finishes.
 */
package com.selbevia.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selbevia.android.adapter.CitySearchResultAdapter;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.flight.fragment.FlightCityListFragment;
import com.selbevia.android.hotel.fragment.HotelCityListFragment;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.train.fragment.TrainCityListFragment;
import com.selbevia.android.utils.LogUtils;

import java.util.ArrayList;

public class CityListActivity extends BaseActivity {
    /**
     * Only read for trains (type 2), where true means the departure city is being picked.
     */
    boolean isSelectDepartCity = false;
    /**
     * Only read for flights (type 0), where true means the arrival city is being picked.
     */
    boolean isSelectBackCity = false;

    CitySearchResultAdapter mAdapter;
    RecyclerView mRecyclerView;

    public static final String BUSINESS_TYPE = "businessType";
    /**
     * Holds the business code for the life of the activity, and filterCity and saveData both
     * switch on it. A value outside 0 to 2 adds no fragment and sets no title, and both of those
     * methods then do nothing.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_layout);
        setUpToolbar();
        // When the extra is missing, the flight business value is used.
        type = getIntent().getIntExtra(BUSINESS_TYPE, BusinessEnum.BUSINESS_FLIGHT.getValue());
        switch (type) {
            case 0:
                // The flight and train flags run in opposite senses. Here true gives the arrive
                // title, while for trains true gives the depart title. With no extras, flights
                // therefore default to picking the departure city and trains to picking the
                // arrival city.
                isSelectBackCity = getIntent().getBooleanExtra("isSelectBackCity", false);
                if (getSupportActionBar() != null) {
                    if (isSelectBackCity) {
                        getSupportActionBar().setTitle(getString(R.string.title_select_arrive_city));
                    } else {
                        getSupportActionBar().setTitle(getString(R.string.title_select_depart_city));
                    }
                }
                addFlightCityListFragment();
                break;
            case 1:
                addHotelCityListFragment();
                // Hotels have no depart or arrive choice, so the title is fixed.
                getSupportActionBar().setTitle(getResources().getString(R.string.hotel_city_title));
                break;
            case 2:
                isSelectDepartCity = getIntent().getBooleanExtra("isSelectDepartCity", false);
                if (getSupportActionBar() != null) {
                    if (isSelectDepartCity) {
                        getSupportActionBar().setTitle(getString(R.string.title_select_depart_city));
                    } else {
                        getSupportActionBar().setTitle(getString(R.string.title_select_arrive_city));
                    }
                }
                addTrainCityListFragment();
                break;
        }
        // The result list's starting visibility comes from the layout. After that, the search
        // item's expand and collapse callbacks show and hide it.
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new CitySearchResultAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the search shows the result list over the fragment, and collapsing
                // hides it again. Returning true lets the expand or collapse go ahead.
                mRecyclerView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mRecyclerView.setVisibility(View.GONE);
                return true;
            }
        });

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is not handled, because results already update on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The text is trimmed first, so a query of only spaces counts as empty and
                    // clears the results instead of filtering.
                    newText = newText.trim();
                    if (newText.isEmpty()) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        filterCity(newText);
                    }
                    return false;
                }
            });
            searchView.setQueryHint(getString(R.string.city_search_hint));
            searchView.setIconifiedByDefault(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void addFlightCityListFragment() {
        FlightCityListFragment fragment = new FlightCityListFragment();
        fragment.setSelectArriveCity(isSelectBackCity);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag must match the one filterFlightCity looks up. commitAllowingStateLoss lets the
        // add go through even after the state has been saved.
        fragmentTransaction.add(R.id.fragment_layout, fragment, "FlightCityListFragment").commitAllowingStateLoss();
    }

    private void addHotelCityListFragment() {
        HotelCityListFragment fragment = new HotelCityListFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, fragment, "HotelCityListFragment").commitAllowingStateLoss();
    }

    private void addTrainCityListFragment() {
        TrainCityListFragment fragment = new TrainCityListFragment();
        fragment.setIsDepartCity(isSelectDepartCity);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, fragment, "TrainCityListFragment").commitAllowingStateLoss();
    }

    /**
     * Does nothing when no fragment has the tag. The second setResult argument is the same code
     * saveData returns to the caller for this business: 0 for flights, 11 for hotels, 2 for
     * trains.
     */
    private void filterFlightCity(String keyword) {
        Fragment fragment = getFragmentManager().findFragmentByTag("FlightCityListFragment");
        if (fragment != null) {
            FlightCityListFragment fclFragment = (FlightCityListFragment) fragment;
            ArrayList<Object> result = fclFragment.filterCityByKeyword(keyword);
            mAdapter.setResult(result, 0);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void filterHotelCity(String keyword) {
        Fragment fragment = getFragmentManager().findFragmentByTag("HotelCityListFragment");
        if (fragment != null) {
            HotelCityListFragment fclFragment = (HotelCityListFragment) fragment;
            ArrayList<Object> result = fclFragment.filterCityByKeyword(keyword);
            mAdapter.setResult(result, 11);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void filterTrainCity(String keyword) {
        Fragment fragment = getFragmentManager().findFragmentByTag("TrainCityListFragment");
        if (fragment != null) {
            TrainCityListFragment fclFragment = (TrainCityListFragment) fragment;
            ArrayList<Object> result = fclFragment.filterCityByKeyword(keyword);
            mAdapter.setResult(result, 2);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on type to the filter of the business whose fragment onCreate added.
     */
    private void filterCity(String keyword) {
        switch (type) {
            case 0:
                filterFlightCity(keyword);
                break;
            case 1:
                filterHotelCity(keyword);
                break;
            case 2:
                filterTrainCity(keyword);
                break;
        }
    }

    /**
     * Casts data to the model class of the current business, so an object of another class throws
     * ClassCastException. The caller gets the city in onActivityResult, with a result code and
     * extra key per business: 0 and "data" for flights, 11 and "hotel" for hotels, 2 and "model"
     * for trains.
     */
    public void saveData(Object data) {
        switch (type) {
            case 0:
                LogUtils.e("save data", data.toString());
                FlightCityModel city = (FlightCityModel) data;
                Intent result = new Intent();
                result.putExtra("data", city);
                setResult(0, result);
                finish();
                break;
            case 1:
                LogUtils.e("save data 1111", data.toString());
                HotelCityModel hotel = (HotelCityModel) data;
                result = new Intent();
                result.putExtra("hotel", hotel);
                setResult(11, result);
                finish();
                break;
            case 2:
                LogUtils.e("save data 2 22", data.toString());
                TrainCityModel model = (TrainCityModel) data;
                result = new Intent();
                result.putExtra("model", model);
                setResult(2, result);
                finish();
                break;
        }
    }
}
