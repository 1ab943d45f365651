/*
 * Runs a hotel search form whose every choice lands in one shared HotelConditionModel, which is
 * finally handed to HotelListActivity. The city comes either from CityListActivity (request code
 * 11) or from the device location: LocationHelper reports a fix, getAddress starts an async AMap
 * reverse-geocode, and onRegeocodeSearched matches the result against the local city table. The
 * date-range and star/price overlays are fragments that are added fresh on each open and removed
 * on close. Boolean flags record which overlay is open so that onBackPressed closes it before
 * leaving. Once a city is known, its nearby-landmark list is fetched and cached, and the chosen
 * landmark returns through request code 1.
 */
package com.selbevia.android.hotel.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.flight.adapter.LabelSpinnerAdapter;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.LocationHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.fragment.HotelCityListFragment;
import com.selbevia.android.hotel.fragment.HotelStarFragment;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MyRadioGroup;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

/**
 * 酒店搜索页面
 */

public class HotelSearchActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, MyRadioGroup.OnCheckedChangeListener {
    public static final String TAG = "HotelSearchActivity";

    /**
     * Read by onBackPressed to close the city list's search view before leaving the screen;
     * hideCitySearchView clears it.
     */
    public boolean isCitySearchShown = false;
    /**
     * True after the nearby button is tapped; checkValue then takes coordinates from
     * LocationHelper instead of requiring a city. Picking a city from the list clears it.
     */
    public boolean isSearchNear = false;

    Spinner payTypeSpinner;
    EditText editKeyWords;
    TextView editCheckInCity;
    View editCityLayout;
    TextView locationAddressLabel;
    TextView locationAddress;
    TextView checkInDate;
    TextView hotelLocation;
    View confirmBtn;
    View line;
    TextView starBtn;

    private LinearLayout image_around;
    View starLayout;
    View mDatePickerContainer;
    LinearLayout contentLayout;
    LinearLayout focus;

    LocationHelper mLocationHelper;
    /**
     * Most recent fix, read from LocationHelper in checkValue when searching nearby.
     */
    LatLng location;

    DatePickerFragment datePickerFragment;
    HotelStarFragment filterFragment;
    /**
     * Single mutable search state shared by every handler and by HotelStarFragment through
     * setCondition; it is passed whole to HotelListActivity as the "condition" extra.
     */
    HotelConditionModel conditionModel;

    /**
     * 逆地址得到搜索对象
     */

    private GeocodeSearch geocodeSearch;

    /**
     * These flags track the open overlays; onBackPressed checks them in order and each hide method
     * clears its own flag.
     */
    boolean isDatePickerShown = false;
    boolean isCityListShown = false;
    boolean isFilterFragmentDown = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_checkin_city_layout:
                addCityListFragment();
                break;
            case R.id.check_in_date:
                showDatePicker();
                break;
            case R.id.star:
                showFilterFragment();
                break;
            case R.id.search_btn:
                // Guest data is cleared on every search tap, even when the validation below fails.
                GuestKeeper guestKeeper = GuestKeeper.getInstance();
                guestKeeper.clear();
                if (checkValue()) {
                    checkCondition();
                }
                break;
            case R.id.image_around:               //点击自动定位到附近的城市
                // Swaps the city field for the auto-located address display; checkLocation
                // registers a listener only if no fix exists yet.
                isSearchNear = true;
                editCheckInCity.setVisibility(View.GONE);
                locationAddressLabel.setVisibility(View.VISIBLE);
                locationAddress.setVisibility(View.VISIBLE);
                hotelLocation.setVisibility(View.GONE);
                checkLocation();
                break;
            case R.id.hotel_location:
                // Landmarks are listed per city, so a city id is required. This early return also
                // skips the focus reset and keyboard hiding below.
                if (conditionModel.checkInCity == null ) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.hotel_no_select_city));
                    return;
                }                     //选择离哪儿近的位置
                Intent in = new Intent(this, HotelLocationListActivity.class);
                in.putExtra("cityId", conditionModel.checkInCity.id);
                in.putExtra("hotelPositionId", conditionModel.hotelPositionId);
                // Request code 1 is handled in onActivityResult, which stores the chosen landmark.
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
        // Moves focus off the keyword field and closes the keyboard after every handled click.
        focus.requestFocus();
        hideInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_search_layout);

        setUpToolbar();
        getSupportActionBar().setTitle(R.string.hotel_search_title);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editCheckInCity = (TextView) findViewById(R.id.edit_checkin_city);

        editCityLayout = findViewById(R.id.edit_checkin_city_layout);
        editCityLayout.setOnClickListener(this);

        //显示自动获取的地址
        locationAddressLabel = (TextView) findViewById(R.id.location_address_label);
        locationAddress = (TextView) findViewById(R.id.location_address);

        checkInDate = (TextView) findViewById(R.id.check_in_date);
        checkInDate.setOnClickListener(this);

        line = findViewById(R.id.line);
        mDatePickerContainer = findViewById(R.id.date_picker_layout);
        payTypeSpinner = (Spinner) findViewById(R.id.spinner_pay_type);
        editKeyWords = (EditText) findViewById(R.id.key_word);
        //离哪儿近
        hotelLocation = (TextView) findViewById(R.id.hotel_location);
        hotelLocation.setOnClickListener(this);

        starBtn = (TextView) findViewById(R.id.star);
        // Bounds are set explicitly because setCompoundDrawables draws the drawable with its
        // current bounds, which lets the star icon be sized to the hotel_star_size dimension.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.hotel_star_size);
        Drawable drawableStar = getResources().getDrawable(R.drawable.ic_star);
        drawableStar.setBounds(0, 0, iconSize, iconSize);
        starBtn.setCompoundDrawables(drawableStar, null, null, null);
        starBtn.setOnClickListener(this);
        //查询
        confirmBtn = findViewById(R.id.search_btn);
        confirmBtn.setOnClickListener(this);

        // The model must exist before setData runs. setData calls setDate, which dereferences
        // checkInDate, so a new model must already carry check-in and check-out dates.
        conditionModel = new HotelConditionModel();
        image_around = (LinearLayout) findViewById(R.id.image_around);
        image_around.setOnClickListener(this);

        //搜索
        geocodeSearch = new GeocodeSearch(this);

        geocodeSearch.setOnGeocodeSearchListener(this);

        //定位
        mLocationHelper = new LocationHelper();
        // Location updates start here and are stopped in onDestroy.
        mLocationHelper.startLocation(this);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        starLayout = findViewById(R.id.star_layout);
        focus = (LinearLayout) findViewById(R.id.focus);
        setData();
        initSpinners(this);

        //默认的先隐藏起来
        hotelLocation.setVisibility(View.GONE);

        //设置定位监听
        checkLocation();
    }

    @Override
    protected void onDestroy() {
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Routing the toolbar arrow through onBackPressed makes it close an open overlay first, as
        // the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        if (!result) result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Builds a new HotelStarFragment on each open. It is added hidden in one transaction and shown
     * in a second one, so the slide-in animation plays on the show.
     */
    private void addFilterFragment() {
        filterFragment = new HotelStarFragment();
        filterFragment.setCondition(conditionModel);
        filterFragment.setDefault(true);
        filterFragment.setOnClickOutSideListener(new HotelStarFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideFilterFragment();
            }
        });
        filterFragment.setOnDateSelectedListener(new HotelStarFragment.OnDateSelectedListener() {

            @Override
            public void onDateSelected(String star, int index1, int index2, boolean isPrepay) {
                conditionModel.starRated = star;
                conditionModel.leftPricIndex = index1;
                conditionModel.rightPricIndex = index2;
                conditionModel.priceLow = getPriceRange(index1);
                conditionModel.priceHigh = getPriceRange(index2);
                conditionModel.isPrePay = isPrepay;
                // Prices use 0 for no lower bound and 100000 for no upper bound. Indexes 2 and 5
                // give 300 and 100000, labelled "300 above"; indexes 0 and 3 give 0 and 450,
                // labelled "450 below"; 0 and 5, or both handles at one end, give the unlimited
                // label.
                if (conditionModel.priceLow != 100000 && conditionModel.priceHigh != 0
                        && (conditionModel.priceLow != 0 || conditionModel.priceHigh != 100000)) {
                    if (conditionModel.priceHigh == 100000) {
                        starBtn.setText(getStarTextById(star) + "，" + getString(R.string.rmb) + conditionModel.priceLow
                                + getString(R.string.hotel_price_above));
                    } else if (conditionModel.priceLow == 0 && conditionModel.priceHigh != 100000) {
                        starBtn.setText(getStarTextById(star) + "，" + getString(R.string.rmb) + conditionModel.priceHigh
                                + getString(R.string.hotel_price_below));
                    } else {
                        starBtn.setText(getStarTextById(star) + "，" + getString(R.string.rmb) + conditionModel.priceLow + "-"
                                + getString(R.string.rmb) + conditionModel.priceHigh);
                    }
                } else {
                    starBtn.setText(getStarTextById(star) + "，"
                            + getString(R.string.hotel_price_unlimited));
                }
                hideFilterFragment();
            }
        });
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.star_layout, filterFragment, "HotelStarFragment").hide(filterFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(filterFragment).commitAllowingStateLoss();

    }

    private void showFilterFragment() {

        addFilterFragment();
        isFilterFragmentDown = true;
    }


    //返回酒店星级类型的中文字符
    public String getStarTextById(String star) {
        // Only "2" to "5" map to named grades. Null, the empty string set by radio_star_one, and
        // any other value all give the unlimited label.
        if (star == null) {
            return getString(R.string.hotel_room_type_unlimited);
        } else if (star.equals("2")) {
            return getString(R.string.hotel_room_economy);
        } else if (star.equals("3")) {
            return getString(R.string.hotel_room_comfortable);
        } else if (star.equals("4")) {
            return getString(R.string.hotel_room_high_grade);
        } else if (star.equals("5")) {
            return getString(R.string.hotel_room_luxury);
        }
        return getString(R.string.hotel_room_type_unlimited);
    }

    private void addDatePicker() {
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.setSelectType(2);
        datePickerFragment.setSingleChoice(false);//false,日期范围 true,单个日期
        // Selectable dates end 61 days after today.
        datePickerFragment.setMaxDate(DateUtils.getCurrentDate().plusDays(61));
        datePickerFragment.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        datePickerFragment.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {
                conditionModel.checkInDate = fromDate;
                conditionModel.checkOutDate = toDate;

                // Recomputes the night count and the label from the new range before the picker
                // closes.
                setDate();
                hideDatePicker();
            }
        });
        // Added hidden; showDatePicker seeds the selection and shows it in a separate animated
        // transaction.
        getFragmentManager().beginTransaction().add(R.id.date_picker_layout, datePickerFragment, "DatePickerFragment"
        ).hide(datePickerFragment).commitAllowingStateLoss();
    }

    /**
     * Each opening creates a new picker, preset with the model's current check-in and check-out
     * dates.
     */
    private void showDatePicker() {
        addDatePicker();
        datePickerFragment.setSelectedDate(conditionModel.checkInDate, conditionModel.checkOutDate);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(datePickerFragment).commitAllowingStateLoss();
        isDatePickerShown = true;
    }

    /**
     * Hides with the slide-out animation and then removes the fragment, so the next open starts
     * from a new instance. Clearing the flag lets the back key fall through to the next level.
     */
    public void hideDatePicker() {
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(datePickerFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom)
                .remove(datePickerFragment).commitAllowingStateLoss();
        isDatePickerShown = false;
    }

    /**
     * Same hide-then-remove pattern as hideDatePicker; the star filter is rebuilt on the next
     * open.
     */
    public void hideFilterFragment() {
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(filterFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .remove(filterFragment).commitAllowingStateLoss();
        isFilterFragmentDown = false;
    }

    public boolean checkValue() {
        boolean result = true;
        editCheckInCity.getText().toString();

        // In nearby mode the coordinates come from the latest location fix, and no city is
        // required.
        if (isSearchNear) {                                       //当按定位定位点查询
            location = mLocationHelper.getLocation();
            conditionModel.latitude = location.latitude;
            conditionModel.longitude = location.longitude;
            conditionModel.isSearchNearBy = true;
        } else {
            // Without nearby mode a city is mandatory: an error dialog is shown and false stops
            // checkCondition from running.
            if (conditionModel.checkInCity == null) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(getString(R.string.hotel_city_title));
                dialog.show(getFragmentManager(), "");
                result = false;

            } else {
                conditionModel.isSearchNearBy = false;
            }
        }
        return result;
    }

    private void setData() {
        // The label uses the spelling in an English UI and the name otherwise. It is left
        // unchanged when there is no city or the name is empty, but the date label is always
        // refreshed.
        if (conditionModel.checkInCity != null && !StringUtils.isEmpty(conditionModel.checkInCity.name)) {

            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                editCheckInCity.setText(conditionModel.checkInCity.spelling);
            } else {
                editCheckInCity.setText(conditionModel.checkInCity.name);
            }
        }
        setDate();
    }

    public void setDate() {
        String iStr = DateUtils.shortDate(conditionModel.checkInDate, getApplicationContext());
        String oStr = DateUtils.shortDate(conditionModel.checkOutDate, getApplicationContext());
        // Nights are the day difference from check-in to check-out, so a check-out two days after
        // check-in gives 2.
        conditionModel.checkDays = conditionModel.checkInDate.numDaysFrom(conditionModel.checkOutDate);

        checkInDate.setText(String.format(getString(R.string.check_date_label), iStr, oStr, conditionModel.checkDays));
    }

    private void initSpinners(Context context) {
        // The adapter uses an empty label, and its entries come from the prepay string array.
        LabelSpinnerAdapter adapterPayTypeSpinner = new LabelSpinnerAdapter(context, "",
                getResources().getStringArray(R.array.array_trip_prepay));
        adapterPayTypeSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);
        payTypeSpinner.setAdapter(adapterPayTypeSpinner);
        payTypeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == payTypeSpinner) {
            // Position 0 means pay at the hotel and any other position means prepay. The star
            // filter writes the same isPrePay field, so whichever changes last wins.
            if (position == 0) {
                conditionModel.isPrePay = false;
            } else {
                conditionModel.isPrePay = true;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void addCityListFragment() {

        // Opens the city picker as a separate activity rather than a fragment; the reply arrives
        // with request code 11.
        Intent intent = new Intent(this, CityListActivity.class);
        intent.putExtra("businessType", BusinessEnum.BUSINESS_HOTEL.getValue());


        startActivityForResult(intent, 11);
        isCityListShown = true;


    }


    private void hideCitySearchView() {
        // Looks the list fragment up by its tag and closes only its search view.
        HotelCityListFragment cityListFragment = (HotelCityListFragment) getFragmentManager()
                .findFragmentByTag("HotelCityListFragment");
        cityListFragment.hideSearchView();
        isCitySearchShown = false;
    }


    public void checkCondition() {
        // A blank keyword box becomes an empty string rather than null.
        if (!StringUtils.isEmpty(editKeyWords.getText().toString())) {
            conditionModel.keyWord = editKeyWords.getText().toString();
        } else {
            conditionModel.keyWord = "";
        }

        // History is written before the price sentinels are normalised; nearby searches are not
        // recorded.
        insertHistory();
        // Turns the sentinels into an open range: both handles at 5 give 100000 to 100000, which
        // becomes 0 to 100000, and a high price of 0 becomes 100000.
        if (conditionModel.priceLow == 100000) {
            conditionModel.priceLow = 0;
        }
        if (conditionModel.priceHigh == 0) {
            conditionModel.priceHigh = 100000;
        }
        // Null when no city has been chosen from the list or matched from the location.
        conditionModel.cityName = conditionModel.checkInCity != null ? conditionModel.checkInCity.name : null;
        Intent in = new Intent(this, HotelListActivity.class);
        in.putExtra("condition", conditionModel);
        startActivity(in);
    }

    private void insertHistory() {
        // Only city-based searches go into the city history table.
        if (!conditionModel.isSearchNearBy) {
            DBHelper helper = new DBHelper(this);
            helper.insertHotelCityHistory(conditionModel.checkInCity);
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the star filter first, then the date picker, then the city search view, and only
        // then leaves the screen.
        if (isFilterFragmentDown) {
            hideFilterFragment();
        } else if (isDatePickerShown) {
            hideDatePicker();
        } else if (isCitySearchShown) {
            hideCitySearchView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the keyword field's window, and HIDE_NOT_ALWAYS leaves a keyboard
        // that the user opened explicitly.
        imm.hideSoftInputFromWindow(editKeyWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 通过点得到地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 300, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        // The result arrives later in onRegeocodeSearched, through the listener registered in
        // onCreate.
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    /**
     * 设置定位监听
     */
    private void checkLocation() {

        // If a fix already exists, no listener is added and no reverse lookup starts from here.
        // Otherwise each later location change triggers a new reverse-geocode.
        if (!mLocationHelper.hasGetLocation()) { //如果没有定位到位置
            mLocationHelper.setOnLocationChangedListener(new LocationHelper.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(LatLng location) {
                    getAddress(new LatLonPoint(location.latitude, location.longitude));
                }
            });
        }
    }


    /**
     * 逆地理编码结果
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 0 is handled; any other code leaves the form as it was.
        if (i == 0) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                // A formatted address shorter than three characters counts as a failed location: a
                // toast is shown and the form is left unchanged.
                if (addressName == null || addressName.length() < 3) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.hotel_location_failed));
                    return;
                }
                locationAddress.setText(addressName);
                String city;
                // When the city field is null or empty, the province name is matched instead.
                if (regeocodeResult.getRegeocodeAddress().getCity() == null
                        || regeocodeResult.getRegeocodeAddress().getCity().equals("")) {
                    city = regeocodeResult.getRegeocodeAddress().getProvince();
                } else {
                    city = regeocodeResult.getRegeocodeAddress().getCity();
                }

                DBHelper helper = new DBHelper(this);
                // Only the first two characters of the city string are matched against the city
                // table, so a missing or shorter string is not looked up. A four-character name
                // is looked up by its first two.
                ArrayList<HotelCityModel> citys = city != null && city.length() >= 2
                        ? helper.getHotelCityCodeByName(city.substring(0, 2)) : new ArrayList<HotelCityModel>();
                // The first matching row becomes the check-in city. With no match, the city chosen
                // before is kept.
                if (citys.size() != 0) {
                    conditionModel.checkInCity = citys.get(0);
                    if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                        editCheckInCity.setText(citys.get(0).spelling);
                    } else {
                        editCheckInCity.setText(citys.get(0).name);
                    }
                }
                // Switches back to the city field and the landmark selector even when no city
                // matched.
                editCheckInCity.setVisibility(View.VISIBLE);
                locationAddressLabel.setVisibility(View.GONE);
                locationAddress.setVisibility(View.GONE);
                hotelLocation.setVisibility(View.VISIBLE);
                // Landmarks are fetched for whichever city the model now holds, which may be an
                // earlier choice if the lookup found nothing.
                if (conditionModel.checkInCity != null) {
                    getBusinessAndDistinct(conditionModel.checkInCity.id);                             //获取离哪儿近
                }


            }

        }

    }

    @Override
    public void onCheckedChanged(MyRadioGroup radioGroup, int checkedId) {
        // Reads the group's current checked id rather than the checkedId argument. radio_star_one
        // stores an empty string, which getStarTextById shows as unlimited.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_star_two:

                conditionModel.starRated = "2";
                break;
            case R.id.radio_star_three:

                conditionModel.starRated = "3";
                break;
            case R.id.radio_star_four:

                conditionModel.starRated = "4";
                break;
            case R.id.radio_star_five:
                conditionModel.starRated = "5";
                break;
            case R.id.radio_star_one:
                conditionModel.starRated = "";
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (11 == requestCode) {
            // A null result (for example, the picker closed without a choice) leaves everything
            // unchanged, including nearby mode.
            if (data == null) {
                return;
            }
            //重新选择城市，定位栏目消失
            isSearchNear = false;
            editCheckInCity.setVisibility(View.VISIBLE);
            locationAddressLabel.setVisibility(View.GONE);
            locationAddress.setVisibility(View.GONE);

            hotelLocation.setVisibility(View.VISIBLE);
            // A landmark belongs to the previous city, so its text and ids are cleared before the
            // new city is stored.
            hotelLocation.setText("");

            conditionModel.checkInCity = (HotelCityModel) data.getParcelableExtra("hotel");
            conditionModel.hotelPosition = null;
            conditionModel.hotelPositionId = null;
            if (conditionModel.checkInCity != null) {
                getBusinessAndDistinct(conditionModel.checkInCity.id);                             //获取离哪儿近
            }
            setData();
        }
        // The landmark name is always displayed, but a type of 0 keeps no position or id in the
        // model; locationType is stored in every case.
        if (1 == requestCode && data != null) {
            GetBusinessAndDistinctList model = (GetBusinessAndDistinctList) data.getSerializableExtra("model");
            hotelLocation.setText(model.name);
            conditionModel.hotelPosition = model.type == 0 ? null : model.name;
            conditionModel.hotelPositionId = model.type == 0 ? null : model.id;
            conditionModel.locationType = model.type;
        }
    }

    /**
     * 根据下标得到价格区间
     */

    private int getPriceRange(int index) {
        // Indexes 1 to 5 give 150, 300, 450, 600 and 100000; index 0 and any other value give 0.
        // The filter label and checkCondition treat 0 and 100000 as open ends.
        int resultValue = 0;
        switch (index) {
            case 1:
                resultValue = 150;
                break;
            case 2:
                resultValue = 300;
                break;
            case 3:
                resultValue = 450;
                break;
            case 4:
                resultValue = 600;
                break;
            case 5:
                resultValue = 100000;
                break;
            default:
                break;
        }
        return resultValue;
    }


    /**
     * 得到离哪儿近
     */
    private void getBusinessAndDistinct(final int cityId){
        // Fetches the landmark list for the city and stores the response in the memory cache under
        // a key built from cityId. Nothing here displays it.
        GetBusinessAndDistinctByNameRequest request= new GetBusinessAndDistinctByNameRequest();
        request.cityId=cityId;
        CommonBussinessHelper.getBussDIsName(request, new ResponseCallback<GetBusinessAndDistinctByNameResponse>() {
            @Override
            public void onSuccess(GetBusinessAndDistinctByNameResponse response) {
                //缓存离哪儿近
                CacheManager.getInstance().putBeanToMemoryCache(GetBusinessAndDistinctByNameResponse.cacheKey(cityId), response);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // An error is shown only when a fragment tagged "LoadingFragment" is attached;
                // otherwise the failure passes without any message.
                Fragment loading = getFragmentManager().findFragmentByTag("LoadingFragment");
                if (loading != null) {
                    LoadingFragment loadingFragment = (LoadingFragment) loading;
                    loadingFragment.showErrorView(errorCode, errorMsg, new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, false);
                }

            }
        });

    }
}
