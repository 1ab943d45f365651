/*
 * Books an airport transfer in either direction: pick-up runs from an airport to a place and
 * see-off from a place to an airport. Each tab has its own Trip holding city, airports, place,
 * time, car product, cost center and passenger. Tab fragments call setIsFrom and then the public
 * methods here, which act on currentTrip and write back to that tab's fragment. The city comes
 * from TaxiCityListActivity, the place from an AMap POI search, and the airport from a signed
 * airport request or a flight lookup. Changing any of these, or the time, clears the product.
 * checkSelectCarTypeValue estimates fares, and submitOrder places the signed order and opens
 * TaxiOrderActivity.
 */
package com.selbevia.android.taxi.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.flight.FlightDynamicModel;
import com.selbevia.android.business.flight.FlightDynamicRequest;
import com.selbevia.android.business.flight.FlightDynamicResponse;
import com.selbevia.android.business.taxi.AirportListModel;
import com.selbevia.android.business.taxi.GetAirportResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.business.taxi.PlaceOrderMiutripRequest;
import com.selbevia.android.business.taxi.PlaceOrderMiutripResponse;
import com.selbevia.android.business.taxi.TaxiCityModel;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.taxi.adapter.QueryPoiItemAdapter;
import com.selbevia.android.taxi.adapter.TaxiAirportAdapter;
import com.selbevia.android.taxi.fragment.TaxiDatePickerFragment;
import com.selbevia.android.taxi.fragment.TaxiPicUpkAirportFragment;
import com.selbevia.android.taxi.fragment.TaxiSeeOffAirportFragment;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Airport transfers on two tabs: pick-up (from the airport to a place) and see-off (from a place
 * to the airport). Each tab keeps its own trip; its fragment says which tab acts through setIsFrom.
 * Extra "index": the tab shown first (0 pick-up, 1 see-off).
 */
public class TaxiPickAirportActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    /**
     * Request code for the city list. onActivityResult acts only on this code combined with the
     * list's own result code.
     */
    private static final int REQUEST_CITY = 2;

    ViewPager mViewPager;
    TabLayout tabLayout;
    View mLayoutSearchList;
    TextView mTvCityView;
    ImageView mIvSearchMarker;
    RecyclerView searchRecyclerView;
    EditText mEditSearchView;
    View mLayoutAirportList;
    TextView mTvAirportCity;
    ImageView mIvAirportSearchMarker;
    RecyclerView mRecViewAirportList;
    TextView mTvAirportSearch;

    /**
     * Both fragments are created up front and handed out by the pager adapter by position, so the
     * methods below can reach either tab at any time.
     */
    private TaxiPicUpkAirportFragment mPickFragment = new TaxiPicUpkAirportFragment();
    private TaxiSeeOffAirportFragment mSeeFragment = new TaxiSeeOffAirportFragment();
    /**
     * Each tab keeps its own order, so filling one tab never changes the other; currentTrip picks
     * between the two.
     */
    private Trip mPickTrip = new Trip();
    private Trip mSeeTrip = new Trip();
    /**
     * True while the see-off tab acts, false for the pick-up tab.
     */
    private boolean mIsFrom;
    /**
     * The cached logged-in user. initTrip reads its name, mobile, order range and corporate-pay
     * flags straight away, so a user must be cached before this screen opens.
     */
    private UserInfoResponse mUserInfo;
    /**
     * Selectable items of the first cost center group. It is null until loaded, and while it is
     * null showCostCenterDialog starts a load instead of opening.
     */
    private ArrayList<CostCenterSelectItem> mCostCenters;
    private QueryPoiItemAdapter mPoiAdapter;
    private TaxiAirportAdapter mAirportAdapter;
    /**
     * The latest POI query. onPoiSearched ignores results whose query differs, so a slow answer to
     * older text cannot overwrite newer results.
     */
    private PoiSearch.Query mQuery;
    /**
     * Kept so that the custom confirm button can dismiss the dialog, because autoDismiss is off.
     */
    private MaterialDialog mPayTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_pick_airport_layout);
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.taxi_airport_title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
        mUserInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());
        // Both trips start with the user's name and mobile and a pay type derived from the user's
        // access, before the pager creates any fragment.
        initTrip(mPickTrip);
        initTrip(mSeeTrip);

        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? mPickFragment : mSeeFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.taxi_airport_pick_up : R.string.taxi_airport_see_off);
            }
        });
        tabLayout.setupWithViewPager(mViewPager);
        // The "index" extra picks the first tab; without it the pick-up tab (0) shows.
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));

        mPoiAdapter = new QueryPoiItemAdapter(this);
        mPoiAdapter.setOnEditDoneListener(new QueryPoiItemAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(PoiItem model) {
                // Choosing a place clears the product because the fare estimate was made for the
                // old place. The acting tab's place text is updated and its car type text is
                // emptied.
                currentTrip().place = model;
                currentTrip().product = null;
                if (mIsFrom) {
                    mSeeFragment.setDepartString(model.toString());
                    mSeeFragment.setTaxiTypeString("");
                } else {
                    mPickFragment.setDepartString(model.toString());
                    mPickFragment.setTaxiTypeString("");
                }
                ViewHelper.hideInput(mEditSearchView);
                mLayoutSearchList.setVisibility(View.GONE);
                // Refreshes both submit buttons, since the cleared product makes the acting trip
                // not ready.
                updateSubmitBtn();
            }
        });
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setAdapter(mPoiAdapter);
        mEditSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke. doSearchQuery does nothing without a city or with
                // empty text, so clearing the field sends no query.
                doSearchQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAirportAdapter = new TaxiAirportAdapter(this);
        mAirportAdapter.setOnEditDoneListener(new TaxiAirportAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(AirportListModel model) {
                // setAirport stores the airport in the acting trip and clears its product.
                setAirport(model);
                mLayoutAirportList.setVisibility(View.GONE);
            }
        });
        mTvAirportSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the airports already loaded for the acting trip; no request is sent.
                showAirports(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mRecViewAirportList.setLayoutManager(new LinearLayoutManager(this));
        mRecViewAirportList.setAdapter(mAirportAdapter);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the pager's queue so that it runs after onCreate returns.
                // initCostCenter still checks that each fragment has a view before writing to it.
                getCostCenter();
            }
        });
    }

    private void initTrip(Trip trip) {
        trip.userName = mUserInfo.userName;
        trip.mobile = mUserInfo.mobile;
        trip.useCost = TaxiHelper.hasBookingAccess(mUserInfo.orderRange);
        // payType is 1 only when cost centers apply and both corporate-pay flags are positive, and
        // 2 otherwise. Example: booking access with canUserCorpPay 1 and zcUseCorpPay 0 gives 2.
        trip.payType = trip.useCost && mUserInfo.canUserCorpPay > 0 && mUserInfo.zcUseCorpPay > 0 ? 1 : 2;
    }

    private Trip currentTrip() {
        // mIsFrom true selects the see-off trip. Every caller acts on whichever tab last called
        // setIsFrom or opened the date picker.
        return mIsFrom ? mSeeTrip : mPickTrip;
    }

    /**
     * Tab fragments call this before the methods below, all of which act on the trip it selects.
     */
    public void setIsFrom(boolean isFrom) {
        mIsFrom = isFrom;
    }

    void cityView() {
        toCityList();
    }

    void airportCityView() {
        toCityList();
    }

    void searchText() {
        mEditSearchView.requestFocus();
        // Focus comes first so that the soft keyboard attaches to the search field.
        showInput(mEditSearchView);
    }

    private void toCityList() {
        startActivityForResult(new Intent(this, TaxiCityListActivity.class), REQUEST_CITY);
    }

    private void showCity() {
        // Both city labels, the place search's and the airport list's, show the acting trip's
        // city, or a prompt when it has none.
        TaxiCityModel city = currentTrip().city;
        String name = city == null ? getString(R.string.taxi_airport_select_city) : city.name;
        mTvCityView.setText(name);
        mTvAirportCity.setText(name);
    }

    public void setPickUpValue() {
        showSearchLayout();
    }

    public void setSeeOffValue() {
        showSearchLayout();
    }

    private void showSearchLayout() {
        showCity();
        // Opens the place search with no old results and empty text. Setting the text to empty
        // fires onTextChanged, which sends no query for empty text.
        mPoiAdapter.clearData();
        mPoiAdapter.notifyDataSetChanged();
        // See-off starts at the place, so it gets the start marker; pick-up ends at the place, so
        // it gets the destination marker.
        mIvSearchMarker.setImageResource(mIsFrom ? R.drawable.location_start : R.drawable.location_dest);
        mEditSearchView.setText("");
        mLayoutSearchList.setVisibility(View.VISIBLE);
        // Without a city there is nothing to search in, so the city list opens straight away.
        if (currentTrip().city == null) {
            toCityList();
        }
    }

    private void doSearchQuery(String keyWord) {
        if (currentTrip().city == null || keyWord.length() == 0) {
            return;
        }
        // Searches the keyword within the acting trip's city, first page, 20 results per page. The
        // new query replaces mQuery, so callbacks for older queries are dropped.
        mQuery = new PoiSearch.Query(keyWord, "", currentTrip().city.name);
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, mQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 27 shows the network toast. Any other non-zero code, a null result or a stale query
        // leaves the list as it is.
        if (rCode == 27) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.internet_failed));
        } else if (rCode == 0 && result != null && mQuery.equals(result.getQuery())) {
            mPoiAdapter.clearData();
            for (PoiItem poi : result.getPois()) {
                // Keeps only POIs whose city name contains the acting trip's city name; POIs with
                // no city name are dropped.
                if (poi.getCityName() != null && poi.getCityName().contains(currentTrip().city.name)) {
                    mPoiAdapter.add(poi);
                }
            }
            mPoiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {
    }

    public void initAirportData() {
        // Follows the place search's pattern: clear the list, show the panel, then either ask for
        // a city or load that city's airports.
        showCity();
        mAirportAdapter.clearData();
        mAirportAdapter.notifyDataSetChanged();
        mTvAirportSearch.setText("");
        mLayoutAirportList.setVisibility(View.VISIBLE);
        if (currentTrip().city == null) {
            toCityList();
        } else {
            loadAirports(null);
        }
    }

    /**
     * Loads the airports of the acting tab's city into the airport list, then runs then (if any).
     */
    private void loadAirports(final Runnable then) {
        // The trip is captured now, so the airports land in the trip that asked for them even if
        // the acting tab changes before the answer.
        final Trip trip = currentTrip();
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", "YOUR_APP_KEY");
        map.put("city_id", "" + trip.city.cityId);
        // The signed string holds the same appkey and city_id pairs as the map, in the same key
        // order.
        map.put("sig", TaxiHelper.sign("appkey=YOUR_APP_KEY&city_id=" + trip.city.cityId));
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.taxi_airport_loading));
        progressDialog.show(getFragmentManager(), "");
        TaxiBusinessHelper.queryYihaoAirPort(map, new ResponseCallback<GetAirportResponse>() {
            @Override
            public void onSuccess(GetAirportResponse response) {
                progressDialog.dismissAllowingStateLoss();
                // A non-zero return code or an empty airport list is routed through onFailure,
                // which shows the error dialog.
                if (response.retCode.code != 0) {
                    onFailure(response.retCode.code, response.retCode.msg);
                } else if (response.data.airports.isEmpty()) {
                    onFailure(0, getString(R.string.taxi_airport_empty));
                } else {
                    trip.airports = response.data.airports;
                    // Shows the new list filtered by whatever is already typed in the airport
                    // search.
                    showAirports(mTvAirportSearch.getText().toString());
                    // then runs only after a successful load and never on failure.
                    if (then != null) {
                        then.run();
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                showErrDialog(errorMsg);
            }
        });
    }

    /**
     * Lists the acting tab's airports whose name contains the text typed in the airport search.
     */
    private void showAirports(String keyWord) {
        // Filters by substring. An empty keyword matches every name, so cleared text shows the
        // whole list; typing "T2" keeps only names containing "T2".
        mAirportAdapter.clearData();
        if (currentTrip().airports != null) {
            for (AirportListModel model : currentTrip().airports) {
                if (model.name.contains(keyWord)) {
                    mAirportAdapter.add(model);
                }
            }
        }
        mAirportAdapter.notifyDataSetChanged();
    }

    private void setAirport(AirportListModel model) {
        // A new airport voids the fare estimate, so the product is cleared and the car type text
        // is emptied on the acting tab.
        currentTrip().airport = model;
        currentTrip().product = null;
        if (mIsFrom) {
            mSeeFragment.setAirportString(model.name);
            mSeeFragment.setTaxiTypeString("");
        } else {
            mPickFragment.setAirportString(model.name);
            mPickFragment.setTaxiTypeString("");
        }
        updateSubmitBtn();
    }

    /**
     * Asks for the flight number, then takes the airport and the pick-up time from the flight's
     * planned arrival today.
     */
    public void toFlightNumInfoPage() {
        // The flight's airport is matched against a city's airport list, so a city has to be
        // chosen first.
        if (currentTrip().city == null) {
            toCityList();
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.taxi_airport_flight_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .input(getString(R.string.taxi_airport_flight_hint), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Input is trimmed and upper-cased, so " ab123 " becomes "AB123"; an empty
                        // result sends nothing.
                        String flightNo = input.toString().trim().toUpperCase();
                        if (flightNo.length() > 0) {
                            queryFlight(flightNo);
                        }
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    private void queryFlight(final String flightNo) {
        FlightDynamicRequest request = new FlightDynamicRequest();
        request.fnum = flightNo;
        // Always asks for the flight's schedule for today's date.
        request.date = DateUtils.formatDate(new Date());
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.taxi_airport_loading));
        progressDialog.show(getFragmentManager(), "");
        FlightBussinessHelper.flightDynamic(request, new ResponseCallback<FlightDynamicResponse>() {
            @Override
            public void onSuccess(FlightDynamicResponse response) {
                progressDialog.dismissAllowingStateLoss();
                // The result string is JSON. A single object is wrapped in brackets so that it
                // parses as a one-element list, and only the first element is used.
                String str = response.FltVarFlightResult;
                if (!str.startsWith("[")) {
                    str = "[" + str + "]";
                }
                List<FlightDynamicModel> list = new Gson().fromJson(str, new TypeToken<List<FlightDynamicModel>>() {
                }.getType());
                final FlightDynamicModel flight = list.get(0);
                // A non-empty error_code means the lookup failed, and the flight's message is
                // shown.
                if (!StringUtils.isEmpty(flight.error_code)) {
                    showErrDialog(flight.errorMsg);
                } else if (mPickTrip.airports == null) {
                    loadAirports(new Runnable() {
                        @Override
                        public void run() {
                            setFlight(flightNo, flight);
                        }
                    });
                } else {
                    setFlight(flightNo, flight);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                showErrDialog(errorMsg);
            }
        });
    }

    private void setFlight(String flightNo, FlightDynamicModel flight) {
        AirportListModel airport = null;
        for (AirportListModel model : mPickTrip.airports) {
            // An airport matches when either name contains the other, and when several match the
            // last one wins. Example: arrival "X Airport T2" matches an airport named "X Airport".
            if (flight.flightArrAirport.contains(model.name) || model.name.contains(flight.flightArrAirport)) {
                airport = model;
            }
        }
        if (airport == null) {
            // When no airport in the list matches, nothing is set and the message names the flight
            // number and its arrival airport.
            showErrDialog(getString(R.string.taxi_airport_flight_city, flightNo, flight.flightArrAirport));
            return;
        }
        setAirport(airport);
        mPickTrip.bookingTime = flight.flightArrtimePlanDate;
        // The full planned arrival becomes the booking time, and only its last five characters are
        // shown: a value ending "14:35" shows "14:35".
        String time = flight.flightArrtimePlanDate.substring(flight.flightArrtimePlanDate.length() - 5);
        mPickFragment.setFlightNumString(flightNo, time);
        mPickFragment.setBookingTime(flight.flightArrtimePlanDate);
        updateSubmitBtn();
    }

    public void addTaxiDatePickerFragment(boolean isPickUp) {
        // The picker is told which tab it serves, so this sets the acting tab itself instead of
        // relying on setIsFrom.
        mIsFrom = !isPickUp;
        TaxiDatePickerFragment fragment = new TaxiDatePickerFragment();
        fragment.setOnClickOutSideListener(new TaxiDatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                removeTaxiDatePickerFragment();
            }
        });
        fragment.setOnDateSelectedListener(new TaxiDatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String value, String label) {
                // The value is stored for ordering and the label is shown. A new time clears the
                // product because the estimate used the old time.
                currentTrip().bookingTime = value;
                currentTrip().product = null;
                if (mIsFrom) {
                    mSeeFragment.setBookingTime(label);
                    mSeeFragment.setTaxiTypeString("");
                } else {
                    mPickFragment.setBookingTime(label);
                    mPickFragment.setTaxiTypeString("");
                }
                removeTaxiDatePickerFragment();
                updateSubmitBtn();
            }
        });
        // Added with the class's simple name as its tag so that removeTaxiDatePickerFragment can
        // find it. commitAllowingStateLoss does not throw when state is already saved.
        getFragmentManager().beginTransaction()
                .add(R.id.taxi_date_picker_layout, fragment, TaxiDatePickerFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private boolean removeTaxiDatePickerFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TaxiDatePickerFragment.class.getSimpleName());
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Returns true when a picker was removed, which lets onBackPressed consume the back press.
        return fragment != null;
    }

    /**
     * Estimates the fares once the airport, the place and the time are set, then offers the car
     * types.
     */
    public void checkSelectCarTypeValue() {
        final Trip trip = currentTrip();
        // Checks run in this order and stop at the first missing item: airport, place, time, then
        // the logged-in user's mobile.
        if (trip.airport == null) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_airport_select_airport));
        } else if (trip.place == null) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_airport_select_place));
        } else if (trip.bookingTime.length() == 0) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_select_time));
        } else if (StringUtils.isEmpty(mUserInfo.mobile)) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_phone_error));
        } else {
            String startLoc = startLoc(trip);
            String destLoc = destLoc(trip);
            String orderTime = orderTime(trip);
            int orderType = orderType(trip);
            // The signature string lists the same pairs as the map below, keys in alphabetical
            // order, with the logged-in user's mobile as the customer phone.
            String sig = TaxiHelper.sign("appkey=YOUR_APP_KEY"
                    + "&city_id=" + trip.city.cityId
                    + "&dest_loc=" + destLoc
                    + "&order_time=" + orderTime
                    + "&order_type=" + orderType
                    + "&start_loc=" + startLoc
                    + "&tp_customer_phone=" + mUserInfo.mobile);
            Map<String, String> map = new HashMap<String, String>();
            map.put("appkey", "YOUR_APP_KEY");
            map.put("city_id", "" + trip.city.cityId);
            map.put("dest_loc", destLoc);
            map.put("order_time", orderTime);
            map.put("order_type", "" + orderType);
            map.put("start_loc", startLoc);
            map.put("tp_customer_phone", mUserInfo.mobile);
            map.put("sig", sig);
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setInfo(getString(R.string.taxi_estimate_price));
            progressDialog.show(getFragmentManager(), "");
            TaxiBusinessHelper.queryYihaoEstFee(map, new ResponseCallback<GetTaxiTypeResponse>() {
                @Override
                public void onSuccess(GetTaxiTypeResponse response) {
                    progressDialog.dismissAllowingStateLoss();
                    // Products are offered only when the code is 0 and the list is non-empty. A
                    // code of 0 with no products shows a fixed message; any other code shows the
                    // server's message.
                    if (response.retCode.code == 0 && !response.data.products.isEmpty()) {
                        showProducts(trip, response.data.products);
                    } else {
                        showErrDialog(response.retCode.code == 0 ? getString(R.string.taxi_estimate_error1) : response.retCode.msg);
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    progressDialog.dismissAllowingStateLoss();
                    showErrDialog(errorMsg);
                }
            });
        }
    }

    private void showProducts(final Trip trip, final ArrayList<TaxiProductModel> products) {
        String[] items = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            // Each row reads the name, the estimate text and the price after a ¥ sign. Example:
            // product "A" priced 35 reads "A", the estimate text, then "￥35".
            items[i] = products.get(i).name + " " + getString(R.string.taxi_estimate) + "￥" + products.get(i).price;
        }
        ViewHelper.buildListDialog(this, R.string.car_type, items, new ViewHelper.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(int position, String text) {
                // Stored in the trip that was estimated, compared by identity, so switching tabs
                // while the list is open still updates the right tab.
                trip.product = products.get(position);
                if (trip == mSeeTrip) {
                    mSeeFragment.setTaxiTypeString(text);
                } else {
                    mPickFragment.setTaxiTypeString(text);
                }
                updateSubmitBtn();
            }
        }).show();
    }

    private String startLoc(Trip trip) {
        // See-off runs from the place to the airport; pick-up runs from the airport to the place.
        return trip == mSeeTrip ? placeLoc(trip.place) : airportLoc(trip.airport);
    }

    private String destLoc(Trip trip) {
        return trip == mSeeTrip ? airportLoc(trip.airport) : placeLoc(trip.place);
    }

    private String placeLoc(PoiItem place) {
        // addr is quoted while lat and lng are bare numbers. Example: place "Hall" at 30.5, 120.1
        // gives {addr:"Hall",lat:30.5,lng:120.1}.
        return "{addr:\"" + place.toString() + "\",lat:" + place.getLatLonPoint().getLatitude()
                + ",lng:" + place.getLatLonPoint().getLongitude() + "}";
    }

    private String airportLoc(AirportListModel airport) {
        return "{addr:\"" + airport.name + "\",lat:" + airport.lat + ",lng:" + airport.lng + "}";
    }

    private int orderType(Trip trip) {
        // Order type 1 when the booking time equals the "now" text, otherwise 2 for a booked time.
        return trip.bookingTime.equals(getString(R.string.now)) ? 1 : 2;
    }

    private String orderTime(Trip trip) {
        // A type 1 order sends the current time from DateUtils; a type 2 order sends the stored
        // booking time.
        return orderType(trip) == 1 ? DateUtils.getProcessTime() : trip.bookingTime;
    }

    public void showPayTipsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.taxi_pay_tips_layout, null);
        ((TextView) view.findViewById(R.id.tips)).setText(getString(R.string.taxi_tips));
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayTipsDialog.dismiss();
            }
        });
        // autoDismiss is off, so only the confirm button closes the dialog.
        mPayTipsDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.taxi_pay_tip))
                .customView(view, false)
                .autoDismiss(false)
                .show();
        // Records in preferences that the tips were shown, as soon as the dialog opens.
        PreferencesKeeper.setHasTaxiPayTipsShown(getApplicationContext());
    }

    private void getCostCenter() {
        // Cached under the response class name, so the list is fetched once per process until the
        // memory cache is cleared.
        ResponseData cached = CacheManager.getInstance().getResponseFromMemoryCache(GetCorpCostResponse.class.getName());
        if (cached != null) {
            initCostCenter((GetCorpCostResponse) cached);
        } else {
            GetCorpCostRequest request = new GetCorpCostRequest();
            request.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());
            UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
                @Override
                public void onSuccess(GetCorpCostResponse response) {
                    CacheManager.getInstance().putBeanToMemoryCache(response.getClass().getName(), response);
                    initCostCenter(response);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    showErrDialog(errorMsg);
                }
            });
        }
    }

    private void initCostCenter(GetCorpCostResponse response) {
        // Only the first cost center group's items are used.
        mCostCenters = response.costCenters.get(0).selecteItems;
        for (CostCenterSelectItem item : mCostCenters) {
            // The user's default cost center, matched by id, is set on both trips. Each fragment's
            // text is set only if that fragment already has a view.
            if (item.id == mUserInfo.defaultCostCenter) {
                mPickTrip.costCenter = item;
                mSeeTrip.costCenter = item;
                if (mPickFragment.getView() != null) {
                    mPickFragment.setCostString(item.itemText);
                }
                if (mSeeFragment.getView() != null) {
                    mSeeFragment.setCostString(item.itemText);
                }
            }
        }
        updateSubmitBtn();
    }

    public void showCostCenterDialog() {
        if (mCostCenters == null) {
            // When the list is not loaded yet, this starts a load and returns, so the user has to
            // open the dialog again.
            getCostCenter();
            return;
        }
        String[] items = new String[mCostCenters.size()];
        for (int i = 0; i < mCostCenters.size(); i++) {
            items[i] = mCostCenters.get(i).itemText;
        }
        ViewHelper.buildListDialog(this, R.string.select_costCenter_hint, items, new ViewHelper.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(int position, String text) {
                // The choice goes into the acting trip only.
                currentTrip().costCenter = mCostCenters.get(position);
                if (mIsFrom) {
                    mSeeFragment.setCostString(text);
                } else {
                    mPickFragment.setCostString(text);
                }
                updateSubmitBtn();
            }
        }).show();
    }

    /**
     * Called by the pick-up tab with its own expense and pay settings; setSeeCost does the same
     * for see-off.
     */
    public void setPickCost(boolean useCost, int payType) {
        mPickTrip.useCost = useCost;
        mPickTrip.payType = payType;
    }

    public void setSeeCost(boolean useCost, int payType) {
        mSeeTrip.useCost = useCost;
        mSeeTrip.payType = payType;
    }

    /**
     * Replaces the passenger name and mobile of the acting trip. The customer phone sent with
     * orders stays the logged-in user's.
     */
    public void setBookingPersonModel(ContactModel model) {
        currentTrip().userName = model.userName;
        currentTrip().mobile = model.mobilephone;
    }

    public void updateSubmitBtn() {
        // Both tabs are refreshed because a shared change, such as the default cost center, can
        // make either one ready.
        mPickFragment.updateSubmitBtn(isReady(mPickTrip));
        mSeeFragment.updateSubmitBtn(isReady(mSeeTrip));
    }

    private boolean isReady(Trip trip) {
        // A trip is ready when airport, place, time and product are set, plus a cost center when
        // cost centers apply.
        return trip.airport != null && trip.place != null && trip.bookingTime.length() > 0
                && trip.product != null && (!trip.useCost || trip.costCenter != null);
    }

    public void submitOrder() {
        final Trip trip = currentTrip();
        // Passenger checks come first: the name must be present and at most 10 characters, the
        // mobile non-empty and valid. Only then must the trip be ready.
        if (trip.userName == null || trip.userName.length() > 10) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_name_num));
        } else if (StringUtils.isEmpty(trip.mobile)) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_phone_num));
        } else if (!StringUtils.isPhone(trip.mobile)) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_phone_error));
        } else if (!isReady(trip)) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.choose_car_type));
        } else {
            final String startLoc = startLoc(trip);
            final String destLoc = destLoc(trip);
            final int orderType = orderType(trip);
            String orderTime = orderTime(trip);
            // Cost center pairs are signed only when they apply, placed between city_id and
            // dest_loc so the keys stay in alphabetical order.
            String cost = trip.useCost
                    ? "&cost_center_id=" + trip.costCenter.id + "&cost_center_name=" + trip.costCenter.itemText
                    : "";
            String sig = TaxiHelper.sign("actual_user_name=" + trip.userName
                    + "&actual_user_phone=" + trip.mobile
                    + "&appkey=YOUR_APP_KEY"
                    + "&city_id=" + trip.city.cityId
                    + cost
                    + "&dest_loc=" + destLoc
                    + "&order_time=" + orderTime
                    + "&order_type=" + orderType
                    + "&start_loc=" + startLoc
                    + "&tp_customer_phone=" + mUserInfo.mobile);
            PlaceOrderMiutripRequest request = new PlaceOrderMiutripRequest();
            if (trip.useCost) {
                // expenseType 1 carries the cost center id and name; expenseType 2 is sent without
                // them.
                request.expenseType = 1;
                request.costCenterId = trip.costCenter.id + "";
                request.costCenterName = trip.costCenter.itemText;
            } else {
                request.expenseType = 2;
            }
            request.payType = trip.payType;
            request.actualUserName = trip.userName;
            request.actualUserPhone = trip.mobile;
            request.cityId = trip.city.cityId;
            request.startLoc = startLoc;
            request.destLoc = destLoc;
            request.orderTime = orderTime;
            request.orderType = orderType;
            request.tpCustomerPhone = mUserInfo.mobile;
            request.orderProvider = 15;
            ArrayList<TaxiProductModel> products = new ArrayList<TaxiProductModel>();
            products.add(trip.product);
            request.products = products;
            request.sig = sig;
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setInfo(getString(R.string.send_submit));
            progressDialog.show(getFragmentManager(), "");
            TaxiBusinessHelper.submitTaxiOrder(request, new ResponseCallback<PlaceOrderMiutripResponse>() {
                @Override
                public void onSuccess(PlaceOrderMiutripResponse response) {
                    progressDialog.dismissAllowingStateLoss();
                    // A non-zero code shows the server's message and keeps this screen open.
                    if (response.code != 0) {
                        showErrDialog(response.msg);
                        return;
                    }
                    // The direction decides the order of the endpoints handed to
                    // TaxiOrderActivity, matching startLoc and destLoc. This screen finishes after
                    // opening it.
                    boolean seeOff = trip == mSeeTrip;
                    Intent intent = new Intent(getApplicationContext(), TaxiOrderActivity.class);
                    intent.putExtra("tpOrderId", response.tpOrderId);
                    intent.putExtra("orderId", response.orderId);
                    intent.putExtra("startLoc", seeOff ? trip.place.toString() : trip.airport.name);
                    intent.putExtra("start_lat", seeOff ? trip.place.getLatLonPoint().getLatitude() : trip.airport.lat);
                    intent.putExtra("start_lang", seeOff ? trip.place.getLatLonPoint().getLongitude() : trip.airport.lng);
                    intent.putExtra("destLoc", seeOff ? trip.airport.name : trip.place.toString());
                    intent.putExtra("dest_lat", seeOff ? trip.airport.lat : trip.place.getLatLonPoint().getLatitude());
                    intent.putExtra("dest_lang", seeOff ? trip.airport.lng : trip.place.getLatLonPoint().getLongitude());
                    intent.putExtra("orderType", orderType);
                    intent.putExtra("switch", true);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    progressDialog.dismissAllowingStateLoss();
                    showErrDialog(errorMsg);
                }
            });
        }
    }

    private void showErrDialog(String text) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(text);
        dialog.show(getFragmentManager(), "");
    }

    private void showInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the city list's result when it carries data; every other result is ignored.
        if (requestCode == REQUEST_CITY && resultCode == TaxiCityListActivity.TAXI_CITY_LIST && data != null) {
            Trip trip = currentTrip();
            TaxiCityModel city = (TaxiCityModel) data.getSerializableExtra("model");
            // A different city id resets everything tied to the old city in the acting trip and
            // its tab. Picking the same city leaves the trip as it was.
            if (trip.city == null || trip.city.cityId != city.cityId) {
                trip.city = city;
                trip.airports = null;
                trip.airport = null;
                trip.place = null;
                trip.product = null;
                if (mIsFrom) {
                    mSeeFragment.setAirportString("");
                    mSeeFragment.setDepartString("");
                    mSeeFragment.setTaxiTypeString("");
                } else {
                    mPickFragment.setAirportString("");
                    mPickFragment.setDepartString("");
                    mPickFragment.setTaxiTypeString("");
                }
                updateSubmitBtn();
            }
            showCity();
            // If the airport panel is open, the new city's airports load at once.
            if (mLayoutAirportList.getVisibility() == View.VISIBLE) {
                loadAirports(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order, the date picker, the place search and the airport list; the
        // screen itself closes only when none of them is open.
        if (removeTaxiDatePickerFragment()) {
            return;
        }
        if (mLayoutSearchList.getVisibility() == View.VISIBLE) {
            ViewHelper.hideInput(mEditSearchView);
            mLayoutSearchList.setVisibility(View.GONE);
        } else if (mLayoutAirportList.getVisibility() == View.VISIBLE) {
            mLayoutAirportList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One tab's order.
     */
    private static class Trip {
        TaxiCityModel city;
        /**
         * The city's airports: null until loaded, and reset to null when the city changes.
         */
        ArrayList<AirportListModel> airports;
        AirportListModel airport;
        PoiItem place;
        /**
         * Empty until a time is chosen; the readiness checks test its length.
         */
        String bookingTime = "";
        TaxiProductModel product;
        boolean useCost;
        /**
         * 1 or 2, as set by initTrip or by the tab through setPickCost and setSeeCost; sent as the
         * order's payType.
         */
        int payType;
        CostCenterSelectItem costCenter;
        String userName;
        String mobile;
    }
}
