/*
 * Drives a car-booking screen: the user picks departure and arrival points, a time, a rider and a
 * payment mode, gets a fare estimate and submits an order. switchView chooses between two estimate
 * paths. When checked, getTaxiTypePrice fills taxiProductModelArrayList and selectProducts for a
 * multi-product order; when unchecked, diEstimatePrice fills cityCarLevels and selectedCarLevel
 * for a single car level. Address input runs through an AMap POI search that feeds
 * queryPoiItemAdapter. When no city came in the intent, reverse geocoding of the device position
 * seeds the departure. Overlay fragments are tracked by boolean flags that onBackPressed checks in
 * a fixed order, and updateSubmitBtn is rerun after each change to time, addresses, payment switch
 * or cost center.
 */
package com.selbevia.android.taxi.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.encrypt.MD5;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gc.materialdesign.views.MySwitch;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.alipay.Base64;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CostCenterModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.taxi.CityCarLevel;
import com.selbevia.android.business.taxi.CityCarModel;
import com.selbevia.android.business.taxi.GetCityCarRequest;
import com.selbevia.android.business.taxi.GetCityCarResponse;
import com.selbevia.android.business.taxi.GetDiEstimatePriceRequest;
import com.selbevia.android.business.taxi.GetDiEstimatePriceResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.business.taxi.PlaceOrderMiutripRequest;
import com.selbevia.android.business.taxi.PlaceOrderMiutripResponse;
import com.selbevia.android.business.taxi.TaxiCityModel;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.HttpHelper;
import com.selbevia.android.helper.LocationHelper;
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.taxi.adapter.QueryPoiItemAdapter;
import com.selbevia.android.taxi.fragment.TaxiCityListFragment;
import com.selbevia.android.taxi.fragment.TaxiDatePickerFragment;
import com.selbevia.android.taxi.fragment.TaxiProductDetailFragment;
import com.selbevia.android.taxi.fragment.TaxiProductListFragment;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.taxi.model.TaxiProductPriceAsceComparator;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MaterialRippleLayout;
import com.selbevia.android.widget.MyLayoutManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity is its own AMap listener for both searches. POI replies arrive in onPoiSearched and
 * reverse-geocode replies arrive in onRegeocodeSearched, and both run on this activity's state.
 */
public class TaxiBookingActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener{

    @Bind(R.id.pay_select)
    TextView mTvPaySelect;
    @Bind(R.id.cost_center_info)
    TextView mTvCostCenterInfo;
    /**
     * mCostSwitch checked means private payment with no cost center. Unchecked means company
     * expense, which needs a selected cost center before submit is enabled.
     */
    @Bind(R.id.cost_switch)
    MySwitch mCostSwitch;
    @Bind(R.id.booking_time)
    TextView mTvBookingTime;
    @Bind(R.id.taxi_type)
    TextView mTvTaxiType;
    @Bind(R.id.booking_name)
    TextView mTvBookingName;
    @Bind(R.id.city_view)
    TextView mTvCityView;
    @Bind(R.id.from_address_view)
    TextView mTvFromAddress;
    @Bind(R.id.edit_layout)
    View mEditLayout;
    @Bind(R.id.line)
    View mLine;
    @Bind(R.id.to_address_view)
    TextView mTvToAddress;
    @Bind(R.id.submit_taxi_type)
    TextView mTvSubmitTaxiType;

    @Bind(R.id.search_marker)
    ImageView mIvSearchMarker;
    @Bind(R.id.scroll_view)
    ScrollView scrollView;
    @Bind(R.id.search_layout)
    View mLayoutSearchList;
    @Bind(R.id.search_recyclerView)
    RecyclerView searchRecyclerView;
    @Bind(R.id.cost_center_info_layout)
    View mLayoutCostCenter;
    @Bind(R.id.taxi_didi_price)
    TextView mTvTaxiDidiPrice;
    @Bind(R.id.search_text)
    MaterialEditText mEditSearchView;

    /**
     * switchView decides the path. Checked means the product list from getTaxiTypePrice, and
     * unchecked means the car levels from diEstimatePrice. checkValue and submitOrder branch on
     * the same state.
     */
    @Bind(R.id.switch_view)
    MySwitch switchView;

    /**
     * Cities for the current departure and arrival. When the path changes they are replaced by the
     * matching entry of citysList or citysCarList, matched by name containment.
     */
    TaxiCityModel fromTaxiCityModel;
    TaxiCityModel toTaxiCityModel;
    /**
     * citysList is read from the local DB in onCreate and serves the product path. citysCarList
     * comes from the DB or the network in getCityCar and serves the car-level path and the
     * geocoded departure city.
     */
    ArrayList<TaxiCityModel> citysList;
    ArrayList<TaxiCityModel> citysCarList;
    /**
     * Holds either the R.string.now text or the date string chosen in the picker. Equality with
     * getString(R.string.now) decides between orderType 1 (immediate) and 2 (scheduled), and an
     * empty value keeps submit disabled.
     */
    String bookingTimeStr;
    ArrayList<CostCenterSelectItem> itemModel;
    CostCenterSelectItem selectedCostCenter;
    /**
     * The last estimate responses. They can also arrive prefilled from the intent, and
     * isNeedYihaoLoad and isNeedDidiLoad decide whether they are reused or requested again.
     */
    GetTaxiTypeResponse getTaxiTypeResponseYihao;
    GetDiEstimatePriceResponse responseDiEstimate;
    CityCarLevel selectedCarLevel;
    ArrayList<CityCarLevel>  cityCarLevels;
    ArrayList<String>  cityCarStr;
    DBHelper dbHelper;
    PoiItem fromPoiItem;
    PoiItem toPoiItem;
    /**
     * The departure found from the device position. It is listed first among departure
     * suggestions, and submit refuses to open the departure search while it is null.
     */
    PoiItem locationPoiTtem;
    GeocodeSearch geocoderSearch;
    LocationHelper mLocationHelper;
    UserInfoResponse userInfo;

    MaterialDialog dialog;


    public static final int TAXI_BOOKING_OTHER = 1;
    /**
     * Each of these overlay flags is true while its overlay is shown. onBackPressed closes the
     * first one set, in the order search panel, product detail, date picker, product list.
     */
    boolean isTaxiDatePickerFragment = false;
    boolean isNeedYihaoLoad;
    boolean isNeedDidiLoad;
    /**
     * True while the search panel edits the departure, false for the arrival. POI queries, the
     * result filter, the city picker and onEditDone all read it.
     */
    boolean isFromPoiItem = true;
    boolean isSearchLayoutShow = false;
    boolean isTaxiProductsDown = false;
    /**
     * Products chosen for the product path. submitOrder sends them unchanged, and checkValue
     * refuses an empty list on that path.
     */
    ArrayList<TaxiProductModel> selectProducts = new ArrayList<>();
    PersonModel bookingPersonModel = new PersonModel();
    /**
     * Set only in submitOrder and passed on to TaxiOrderActivity. getTaxiTypePrice uses a local
     * variable of the same name instead.
     */
    int orderType;
    ArrayList<TaxiProductModel> taxiProductModelArrayList = new ArrayList<>();
    /**
     * Stays null until products are confirmed in TaxiProductListFragment, so an order on the
     * car-level path passes whatever value it last held.
     */
    String carDetail; //车型详细:￥600.0
    boolean isTaxiProductsDetailDown = false;
    /**
     * Set to 1 only when booking access is granted and userInfo.canUserCorpPay and zcUseCorpPay
     * are both positive. Every other case sets 2.
     */
    int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterFromBottomAnimation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_booking_layout);
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.use_car));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
        // Submit starts grey and disabled until updateSubmitBtn finds all required inputs.
        mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        mTvSubmitTaxiType.setEnabled(false);
        // Checked hides the cost-center row and forces private payment. Unchecked first tests
        // TaxiHelper.hasBookingAccess. Without access the switch is turned back on and an error is
        // shown, and the listener returns before updateSubmitBtn runs.
        mCostSwitch.setOncheckListener(new MySwitch.OnCheckListener() {
            @Override
            public void onCheck(boolean isCheck) {
                if (isCheck){
                    mLayoutCostCenter.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
                    payType = 2;
                }else{
                    if (!TaxiHelper.hasBookingAccess(userInfo.orderRange)){
                        showErrDialog(getString(R.string.text_info_orderRange));
                        mCostSwitch.setChecked(true);
                        mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
                        payType = 2;

                        return;
                    }
                    // Company payment needs both flags positive. For example, canUserCorpPay 1
                    // with zcUseCorpPay 0 falls back to private.
                    if (userInfo.canUserCorpPay>0 && userInfo.zcUseCorpPay>0){
                        payType = 1;
                        mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_company));
                    }else {
                        payType = 2;
                        mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
                    }
                    mLayoutCostCenter.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                }
                updateSubmitBtn();
            }
        });

        // citysList is loaded before the intent extras are read, because the city names in the
        // extras are matched against it below.
        dbHelper = new DBHelper(this);
        citysList = dbHelper.getTaxiCityData();
        getCityCar();

        fromTaxiCityModel = (TaxiCityModel) getIntent().getSerializableExtra("fromTaxiCity");
        toTaxiCityModel = (TaxiCityModel) getIntent().getSerializableExtra("toTaxiCityModel");

        // With a departure city in the intent, only the city label is set. Without one, the page
        // starts location and geocodes the position, and that reply later sets the departure city,
        // point and estimate.
        if (fromTaxiCityModel != null){
            mTvCityView.setText(fromTaxiCityModel.name);
        }else{
            mTvFromAddress.setText(getString(R.string.taxi_gain_address));
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            mLocationHelper = new LocationHelper();
            mLocationHelper.startLocation(this);
            checkLocation();
        }
        // An absent arrival city defaults to the departure city, so a same-city trip needs only
        // one city.
        if (toTaxiCityModel == null){
            toTaxiCityModel = fromTaxiCityModel;
        }
        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());
        MyLayoutManager myLayoutManager = new MyLayoutManager(this);
        searchRecyclerView.setLayoutManager(myLayoutManager);
        // The adapter's edit-done listener is where a chosen suggestion becomes the departure or
        // arrival.
        queryPoiItemAdapter = new QueryPoiItemAdapter(this);
        queryPoiItemAdapter.setOnEditDoneListener(new QueryPoiItemAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(PoiItem model) {
                // A chosen suggestion closes the panel and is stored on the side being edited.
                // Both need-load flags are raised because a changed address makes cached estimates
                // stale. A new estimate runs on the current path only once both ends are set.
                isSearchLayoutShow = false;
                mLayoutSearchList.setVisibility(View.GONE);
                if (isFromPoiItem){
                    mTvFromAddress.setText(model.toString());
                    fromPoiItem = model;
                }else {
                    toPoiItem = model;
                    mTvToAddress.setText(model.toString());
                }
                isNeedYihaoLoad = true;
                isNeedDidiLoad = true;
                if (fromPoiItem != null && toPoiItem != null){
                    if (switchView.isCheck()){
                        getTaxiTypePrice();
                    }else{
                        diEstimatePrice();
                    }
                }
                updateSubmitBtn();
                hideInput(mEditSearchView);
                getSupportActionBar().setTitle(getString(R.string.use_car));
            }
        });
        searchRecyclerView.setAdapter(queryPoiItemAdapter);
        mEditSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Searches only when the text differs from the selected POI's text. Filling the
                // box with the current address, as submit and toAddressView do, therefore starts
                // no query. While no arrival is chosen, any text searches.
                if (isFromPoiItem){
                    if (!s.toString().equals(fromPoiItem.toString())){
                        doSearchQuery(s.toString());
                    }
                }else{
                    if (toPoiItem == null){
                        doSearchQuery(s.toString());
                    }else if (!s.toString().equals(toPoiItem.toString())){
                        doSearchQuery(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Prefilled responses from the caller are shown at once and their need-load flag is
        // cleared, so the matching estimate method reuses them instead of sending a request.
        if (getIntent().getSerializableExtra("didiRespones") != null){
            isNeedDidiLoad = false;
            responseDiEstimate = (GetDiEstimatePriceResponse) getIntent().getSerializableExtra("didiRespones");
            initDiEstimatePrice(responseDiEstimate);
        }
        if (getIntent().getSerializableExtra("yihaoRespones") != null){
            isNeedYihaoLoad = false;
            getTaxiTypeResponseYihao = (GetTaxiTypeResponse) getIntent().getSerializableExtra("yihaoRespones");
            initTaxiTypePrice(getTaxiTypeResponseYihao);
        }
        // A departure POI in the intent brings the arrival and location POIs with it.
        if (getIntent().getParcelableExtra("fromPoiItem") != null) {
            fromPoiItem = (PoiItem) getIntent().getParcelableExtra("fromPoiItem");
            toPoiItem = (PoiItem) getIntent().getParcelableExtra("toPoiItemTaxi");
            locationPoiTtem = (PoiItem) getIntent().getParcelableExtra("location");
            mTvFromAddress.setText(fromPoiItem.toString());
            if (toPoiItem != null)
                mTvToAddress.setText(toPoiItem.toString());
            // isSelectTaxiDidi defaults to true, which keeps the car-level path. False maps both
            // cities onto citysList entries, refreshes the product estimate and checks the switch.
            if (getIntent().getBooleanExtra("isSelectTaxiDidi",true)){
                if (responseDiEstimate != null){
                    diEstimatePrice();
                }
            }else{
                // Matching is by containment: a current name "Beijing Shi" matches a list entry
                // "Beijing". The loop does not break, so the last matching entry wins.
                for (TaxiCityModel model:citysList){
                    if (fromTaxiCityModel.name.contains(model.name)){
                        fromTaxiCityModel = model;
                    }
                    if (toTaxiCityModel != null ) {
                        if (toTaxiCityModel.name.contains(model.name)) {
                            toTaxiCityModel = model;
                        }
                    }
                }
                if (getTaxiTypeResponseYihao != null){
                    getTaxiTypePrice();
                }
                switchView.setChecked(true);
            }
        }
        // An arrival POI in the intent also carries a bookingTime string, which is parsed by
        // DateUtils.dateFromString4.
        if (getIntent().getParcelableExtra("toPoiItem") != null){
            toPoiItem = (PoiItem) getIntent().getParcelableExtra("toPoiItem");
            mTvToAddress.setText(toPoiItem.toString());
            String getbookingTime = getIntent().getStringExtra("bookingTime");
            // advance is one hour: 1000*60*60 = 3,600,000 ms. When DateUtils.isPassBookingTime
            // accepts the parsed time with that advance, the shown pickup is one hour earlier, so
            // 15:00 becomes 14:00. Otherwise the booking is immediate.
            long advance = 1000*60*60;
            if (DateUtils.isPassBookingTime(DateUtils.dateFromString4(getbookingTime),advance)){
                long date = DateUtils.dateFromString4(getbookingTime).getTime()-advance;
                mTvBookingTime.setText(DateUtils.getDateFromLong2(date));
            }else{
                mTvBookingTime.setText(getString(R.string.now));
            }
            // Copies the displayed text, so the value equals R.string.now in the immediate case
            // and the formatted date otherwise.
            bookingTimeStr = mTvBookingTime.getText().toString();
            // The arrival city is the first citysList entry whose name contains the POI's city
            // name.
            for (TaxiCityModel cityModel : citysList){
                if (cityModel.name.contains(toPoiItem.getCityName())){
                    toTaxiCityModel = cityModel;
                    mTvCityView.setText(toTaxiCityModel.name);
                    break;
                }
            }
            // The error fires only if no city was set earlier, because toTaxiCityModel may already
            // hold the departure city from the default above.
            if (toTaxiCityModel == null){

                showErrDialog(getString(R.string.taxi_city_error1));
                mTvToAddress.setText("");
                toPoiItem = null;
            }
        }else{
            bookingTimeStr = getString(R.string.now);
            mTvBookingTime.setText(bookingTimeStr);
        }
        // The rider defaults to the signed-in user. onActivityResult can replace it with a
        // contact.
        bookingPersonModel.userName = userInfo.userName;
        bookingPersonModel.mobile = userInfo.mobile;
        mTvBookingName.setText(getString(R.string.for_self) + " "+userInfo.userName);
        getCostCenter();
        // The pay tips open on their own only until showPayTipsDialog has recorded that they were
        // shown.
        if (!PreferencesKeeper.getHasTaxiPayTipsShown(getApplicationContext())){
            showPayTipsDialog();
        }
        initPayType();
        MaterialRippleLayout.on(mTvSubmitTaxiType)
                .rippleColor(0xD3D3D3)
                .rippleAlpha(0.8f)
                .rippleHover(true)
                .rippleOverlay(true)
                .rippleDuration(280)
                .rippleFadeDuration(100)
                .create();
    }
    public void showErrDialog(String text){
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(text);
        dialog.show(getFragmentManager(),"");
    }

    /**
     * Sets payType and its label from userInfo at start-up, with the same rules as the unchecked
     * branch of the cost switch. Without booking access, the switch is also forced to private.
     */
    public void initPayType(){
        if (!TaxiHelper.hasBookingAccess(userInfo.orderRange)){
            mCostSwitch.setChecked(true);
            payType = 2;
            mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
        }else{
            if (userInfo.canUserCorpPay>0 && userInfo.zcUseCorpPay>0){
                payType = 1;
                mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_company));
            }else {
                payType = 2;
                mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
            }
        }
    }

    @Override
    protected void onPause() {
        exitToBottomAnimation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location helper exists only when the page locates the departure itself.
        if (mLocationHelper != null) {
            mLocationHelper.stopLocation();
        }
        super.onDestroy();
    }

    /**
     * Prefers the city list stored in the DB. Only when that list is empty does it query the
     * service, then store the parsed list so later launches skip the request. A failure is ignored
     * and leaves citysCarList null, and then switchView and the city picker do not act.
     */
    public void getCityCar(){
        ArrayList<TaxiCityModel> taxiCityList = dbHelper.getTaxiCityDiDiList();
        if (taxiCityList.size()>0){
            citysCarList = taxiCityList;
        }else{
            GetCityCarRequest request = new GetCityCarRequest();
            // A fixed phone string and rule 201 go with the request. diEstimatePrice sends the
            // same values.
            request.phone = "13800000000";
            request.rule = 201;
            TaxiBusinessHelper.queryDiDiCity(request, new ResponseCallback<GetCityCarResponse>() {
                @Override
                public void onSuccess(GetCityCarResponse responseData) {
                    if (responseData.data != null) {
                        if (citysCarList == null) {
                            citysCarList = new ArrayList<>();
                        }
                        // Each map entry becomes one TaxiCityModel appended to citysCarList, which
                        // is created here only if it does not exist yet.
                        Iterator iterator = responseData.data.entrySet().iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String, CityCarModel> map= (Map.Entry) iterator.next();
                            TaxiCityModel model = new TaxiCityModel();
                            // Keys must be numeric strings, because Integer.valueOf throws
                            // NumberFormatException otherwise. The stored name is the first two
                            // characters of the service name, and containment checks elsewhere
                            // match against that short name.
                            model.cityId = Integer.valueOf(map.getKey());
                            model.name = map.getValue().name.substring(0, 2);
                            model.cityCarLevel = map.getValue().requireLevel;
                            // enNameDiDi is the first character of
                            // StringUtils.getNameFirstLetter's result, upper-cased.
                            model.enNameDiDi = StringUtils.getNameFirstLetter( map.getValue().name).substring(0,1).toUpperCase();
                            citysCarList.add(model);
                        }
                        dbHelper.insertTaxiCityList(citysCarList);
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {

                }

            });
        }
    }

    /**
     * Registers a listener only while LocationHelper has no fix. Each reported position is then
     * reverse-geocoded through getAddress.
     */
    private void checkLocation(){
        if (!mLocationHelper.hasGetLocation()){
            mLocationHelper.setOnLocationChangedListener(new LocationHelper.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(LatLng location) {
                    LatLonPoint point = new LatLonPoint(location.latitude,location.longitude);
                    getAddress(point);
                }
            });
        }
    }



    /**
     * The reply arrives asynchronously in onRegeocodeSearched. geocoderSearch exists only when
     * onCreate found no departure city, so only that branch may call this.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 300, GeocodeSearch.AMAP);// 300表示半径，商圈范围
        geocoderSearch.getFromLocationAsyn(query);
    }
    QueryPoiItemAdapter queryPoiItemAdapter;

    /**
     * The toolbar home button takes the same path as the back key, so open overlays close before
     * the page finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Needs both cities before searching, because the query is limited to the city of the side
     * being edited. Replies come back in onPoiSearched, which keeps only the reply to the query
     * stored here.
     */
    public void doSearchQuery(String keyWord) {
        if (fromTaxiCityModel == null){
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.title_select_depart_city));
            dialog.show(getFragmentManager(),"");
        }else if (toTaxiCityModel == null){
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.title_select_arrive_city));
            dialog.show(getFragmentManager(),"");
        }else {
            query = new PoiSearch.Query(keyWord, "" , isFromPoiItem?fromTaxiCityModel.name:toTaxiCityModel.name);
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);//设置查询页码
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }
    /**
     * Enables submit only when the time string is non-empty, both POIs exist, and either the cost
     * switch is checked or a cost center is selected. For example, an unchecked switch with no
     * cost center stays grey. The early return keeps a missing address from being overridden by
     * the later branches.
     */
    public void updateSubmitBtn(){
        if (bookingTimeStr.equals("") || fromPoiItem == null || toPoiItem == null){
            mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
            mTvSubmitTaxiType.setEnabled(false);
            return;
       }else{
            mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
            mTvSubmitTaxiType.setEnabled(true);
        }
        if (!mCostSwitch.isCheck()){
            if (selectedCostCenter == null){
                mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                mTvSubmitTaxiType.setEnabled(false);
            }else{
                mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
                mTvSubmitTaxiType.setEnabled(true);
            }
        }else{
            mTvSubmitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
            mTvSubmitTaxiType.setEnabled(true);
        }

    }

    public void hideInput(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * toggleSoftInput flips the keyboard's state rather than forcing it open, so a call while the
     * keyboard is showing hides it.
     */
    public void showInput(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Styles everything from the first ￥ onward with text_rmb_style, shows the sign at 10sp and
     * the digits at 16sp. For "Est ￥35", index_rmb is 4 and the length is 7, so the sign spans 4
     * to 5 and the digits span 5 to 7. Every caller here includes a ￥ in the text.
     */
    public SpannableString processPriceStyle(String text) {
        SpannableString spannableString = new SpannableString(text);
        int index_rmb = spannableString.toString().indexOf("￥");
        spannableString.setSpan(new TextAppearanceSpan(this,
                R.style.text_rmb_style), index_rmb, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(10, true),
                index_rmb, index_rmb + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true),
                index_rmb+1, spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * Does nothing until initDiEstimatePrice has filled cityCarStr. The dialog rows follow
     * cityCarLevels order, so the clicked position indexes straight into it.
     */
    public void addTaxiCityCarFragment(){
        if (cityCarStr != null) {
            String[] arr = new String[cityCarStr.size()];
            for (int i = 0;i<cityCarStr.size();i++){
                arr[i] = cityCarStr.get(i);
            }
            MaterialDialog dialog = ViewHelper.buildListDialog(this, R.string.car_type, arr, new ViewHelper.OnListItemClickedListener() {
                @Override
                public void onListItemClicked(int position, String text) {
                    selectedCarLevel = cityCarLevels.get(position);
                    mTvTaxiType.setText(selectedCarLevel.name);
                    mTvTaxiDidiPrice.setText(processPriceStyle(getString(R.string.taxi_estimate)+ "￥" + selectedCarLevel.price));
                }
            });
            dialog.show();
        }
    }
    /**
     * The contact picker's result returns through onActivityResult under TAXI_BOOKING_OTHER.
     */
    @OnClick(R.id.booking_other_layout)
    void bookingOtherLayout(View view){
        Intent intent = new Intent(this, SelectContactActivity.class);
        startActivityForResult(intent, TAXI_BOOKING_OTHER);
    }
    @OnClick(R.id.cost_center_info_layout)
    void costLayout(View view){
        showCostCenterDialog();
    }

    @OnClick(R.id.booking_time_layout)
    void bookingOnClick(){
        addTaxiDatePickerFragment();
    }

    /**
     * Toggles the city picker. A visible edit row means the picker is closed, so the row is hidden
     * and the list opened; otherwise removeTaxiCityListFragment closes the list and shows the row
     * again.
     */
    @OnClick(R.id.city_view)
    void cityView(){
        if (mEditLayout.getVisibility() == View.VISIBLE){
            mEditLayout.setVisibility(View.GONE);
            scrollView.scrollTo(0,0);
            addTaxiCityListFragment();
        }else{
            removeTaxiCityListFragment();
        }
    }
    /**
     * Checks departure, arrival and time in that order and toasts the first one missing. Then it
     * opens the product list or the car-level dialog, depending on switchView.
     */
    @OnClick(R.id.select_type)
    void selectType(View view){
        if (fromPoiItem == null){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_start));
        }else if (toPoiItem == null){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.choose_arrive));
        }else if (bookingTimeStr.equals("")){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_select_time));
        }else{
            if (switchView.isCheck()){
                scrollView.scrollTo(0,0);
                addTaxiProductsFragment(taxiProductModelArrayList);

            }else{
                addTaxiCityCarFragment();
            }
        }
    }
    /**
     * Opens the departure search. It needs the located POI, lists that POI first and then the
     * departure history from the DB, and fills the box with the current address.
     */
    @OnClick(R.id.from_address_view)
    void submit(View view){
        if (locationPoiTtem == null){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_start));
        }
        else{
            isFromPoiItem = true;
            isSearchLayoutShow = true;
            queryPoiItemAdapter.clearData();
            queryPoiItemAdapter.add(locationPoiTtem);

            DBHelper dbHelper = new DBHelper(TaxiBookingActivity.this);
            ArrayList<PoiItem> poiItemList = dbHelper.getTaxiSiteHistory(isFromPoiItem);
            queryPoiItemAdapter.addAll(poiItemList);

            queryPoiItemAdapter.notifyDataSetChanged();
            mEditSearchView.setHint(getString(R.string.taxi_start));
            mEditSearchView.setText(mTvFromAddress.getText().toString());
            mIvSearchMarker.setImageResource(R.drawable.location_start);
            scrollView.scrollTo(0,0);
            mLayoutSearchList.setVisibility(View.VISIBLE);
            if (fromTaxiCityModel != null){
                mTvCityView.setText(fromTaxiCityModel.name);
            }else {
                mTvCityView.setText(getString(R.string.select_reason));
            }
            getSupportActionBar().setTitle(getString(R.string.taxi_start));
            showInput(view);

        }

    }

    /**
     * Opens the arrival search in the same way as submit, but with no located POI on top and no
     * precondition.
     */
    @OnClick(R.id.to_address_view)
    void toAddressView(View view){
        isFromPoiItem = false;
        isSearchLayoutShow = true;
        queryPoiItemAdapter.clearData();

        DBHelper dbHelper = new DBHelper(TaxiBookingActivity.this);
        ArrayList<PoiItem> poiItemList = dbHelper.getTaxiSiteHistory(isFromPoiItem);
        queryPoiItemAdapter.addAll(poiItemList);

        queryPoiItemAdapter.notifyDataSetChanged();
        mEditSearchView.setHint(getString(R.string.taxi_arrive_add));
        mEditSearchView.setText(mTvToAddress.getText().toString());
        mIvSearchMarker.setImageResource(R.drawable.location_dest);
        scrollView.scrollTo(0,0);
        mLayoutSearchList.setVisibility(View.VISIBLE);

        if (toTaxiCityModel != null){
            mTvCityView.setText(toTaxiCityModel.name);
        }else {
            mTvCityView.setText(getString(R.string.select_reason));
        }
        getSupportActionBar().setTitle(getString(R.string.choose_arrive));

        showInput(view);

    }
    @OnClick(R.id.pay_tips)
    void payTips(View view){
        showPayTipsDialog();
    }
    @OnClick(R.id.submit_taxi_type)
    void submitTaxiType(View view){
        submitOrder();
    }
    /**
     * Changes the estimate path after checking that data and the network are available.
     */
    @OnClick(R.id.switch_view)
    void switchView(View view){
        // Nothing happens until a departure city and both city lists are available.
        if (fromTaxiCityModel == null || citysList == null || citysCarList == null){

        }else{
            if (!HttpHelper.hasNetwork(getApplicationContext())) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(HttpErrorInfo.MSG_OF_NO_NETWORK);
                dialog.show(getFragmentManager(), "");
            }else{
                // Reading unchecked moves to the product path; reading checked tries the car-level
                // path.
                if (!switchView.isCheck()){
                    // The product path needs the user's mobile, which getTaxiTypePrice sends as
                    // tp_customer_phone.
                    if (userInfo.mobile == null || "".equals(userInfo.mobile)){
                        ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_phone_error));
                        return;
                    }
                    for (TaxiCityModel model : citysList){
                        if (fromTaxiCityModel.name.contains(model.name)){
                            fromTaxiCityModel = model;
                        }
                        if (toTaxiCityModel != null){
                            if (toTaxiCityModel.name.contains(model.name)){
                                toTaxiCityModel = model;
                            }
                        }
                    }
                    if (fromTaxiCityModel != null && fromPoiItem != null && toTaxiCityModel != null && toPoiItem != null){
                        getTaxiTypePrice();
                    }
                    switchView.setChecked(true);
                }else{
                    // toTaxiCityName defaults to "--" so the containment test has a string to run
                    // on when there is no arrival city.
                    String fromTaxiCityName = fromTaxiCityModel.name;
                    String toTaxiCityName = "--";
                    boolean isFromDiDiCity = false;
                    boolean isToDiDiCity = false;
                    // The current cities are kept aside so they can be restored if the car-level
                    // path is refused.
                    TaxiCityModel fromYihaoCity = fromTaxiCityModel, toYihaoCity = toTaxiCityModel;
                    if (toTaxiCityModel != null){
                        toTaxiCityName = toTaxiCityModel.name;
                    }
                    for (TaxiCityModel model : citysCarList){
                        if (fromTaxiCityName.contains(model.name)){
                            fromTaxiCityModel = model;
                            isFromDiDiCity = true;
                        }
                        if (toTaxiCityName.contains(model.name)){
                            toTaxiCityModel = model;
                            isToDiDiCity = true;
                        }
                    }
                    // Switches only when both cities are found in citysCarList and both POIs
                    // exist. diEstimatePrice runs before the switch is set to unchecked.
                    if (isFromDiDiCity && fromPoiItem != null && isToDiDiCity && toPoiItem != null){
                        diEstimatePrice();
                        switchView.setChecked(false);
                    }else{
                        ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_city_error1));
                        // The product path stays, so it keeps its own cities.
                        fromTaxiCityModel = fromYihaoCity;
                        toTaxiCityModel = toYihaoCity;
                        switchView.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Closes the topmost overlay in a fixed order: the search panel (also removing any city list),
     * product detail, date picker, then product list. Only when none is open does it finish with
     * result 100.
     */
    @Override
    public void onBackPressed() {
        if (isSearchLayoutShow){
            removeTaxiCityListFragment();
            mLayoutSearchList.setVisibility(View.GONE);
            isSearchLayoutShow = false;
            hideInput(mEditSearchView);
            getSupportActionBar().setTitle(getString(R.string.use_car));
        }else if (isTaxiProductsDetailDown){
            removeTaxiProductsDetailFragment();
        }else if (isTaxiDatePickerFragment){
            removeTaxiDatePickerFragment();
        }else if (isTaxiProductsDown){
            removeTaxiProductsFragment();
        }else{
            setResult(100);
            finish();
        }
    }

    /**
     * query is the newest POI query. onPoiSearched compares the returned query with it, so a late
     * reply to an older keyword is dropped.
     */
    PoiSearch.Query query;
    PoiSearch poiSearch;
    PoiResult poiResult;
    /**
     * Code 0 with a matching query replaces the suggestions with the POIs whose city name contains
     * the edited side's city name. An empty POI list leaves the previous suggestions in place, a
     * null result shows the none toast, code 27 shows internet_failed, and other codes do nothing.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    ArrayList<PoiItem> poiItemsList = new ArrayList<>();
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    String keyString ="";
                    if (isFromPoiItem){
                        keyString = fromTaxiCityModel.name;
                    }else{
                        keyString = toTaxiCityModel.name;
                    }
                    if (poiItems != null && poiItems.size() > 0) {
                        for (PoiItem poi : poiItems){
                            if (poi.getCityName().contains(keyString)){
                                poiItemsList.add(poi);
                            }
                        }
                        queryPoiItemAdapter.clearData();

                        // Only the departure search gets the located POI at the top, in the same
                        // way submit builds the list.
                        if (isFromPoiItem){
                            queryPoiItemAdapter.add(locationPoiTtem);
                        }

                        queryPoiItemAdapter.addAll(poiItemsList);
                        queryPoiItemAdapter.notifyDataSetChanged();
                    }
                }
            }else{
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.none));
            }

        }else if (rCode == 27) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.internet_failed));
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * Shows the first product's name and price and adds that product to selectProducts. Callers
     * clear selectProducts first when they request again. taxiProductModelArrayList now refers to
     * the response's own list, and the response needs at least one product.
     */
    public void initTaxiTypePrice(GetTaxiTypeResponse getTaxiTypeResponse){
        String taxiType = getTaxiTypeResponse.data.products.get(0).name;
        String taxiPrice = getString(R.string.taxi_estimate)+ "￥" + getTaxiTypeResponse.data.products.get(0).price;
        mTvTaxiType.setText(taxiType);
        mTvTaxiDidiPrice.setText(processPriceStyle(taxiPrice));
        taxiProductModelArrayList = getTaxiTypeResponse.data.products;
        selectProducts.add(getTaxiTypeResponse.data.products.get(0));
    }

    /**
     * Requests product estimates unless a cached response exists and isNeedYihaoLoad is false; in
     * that case it only shows the first cached product again. A request clears both product lists
     * and blocks the screen with a progress dialog that cannot be cancelled. On success it caches
     * the response and clears the flag, and on failure it sets the switch back to unchecked.
     */
    public void getTaxiTypePrice(){
        if (getTaxiTypeResponseYihao == null || isNeedYihaoLoad){
            taxiProductModelArrayList.clear();
            selectProducts.clear();
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setInfo(getString(R.string.taxi_estimate_price));
            progressDialog.setCancelable(false);
            progressDialog.show(getFragmentManager(),"");

            // This local orderType hides the field, so an estimate never changes the value that
            // submitOrder later passes on.
            String orderTime = "";
            int orderType;
            if (bookingTimeStr.equals(getString(R.string.now))){
                orderTime = DateUtils.getProcessTime();
                orderType = 1;
            }else {
                orderTime = bookingTimeStr;
                orderType = 2;
            }
            // Locations are sent as brace-wrapped text, such as {addr:"Central
            // Station",lat:31.2,lng:121.4}. submitOrder builds the same form.
            String startLoc = "{"+"addr:"+"\""+fromPoiItem.toString()+"\""+","
                    +"lat:"+fromPoiItem.getLatLonPoint().getLatitude()+","
                    +"lng:"+fromPoiItem.getLatLonPoint().getLongitude()+"}";

            String destLoc = "{"+"addr:"+"\""+toPoiItem.toString()+"\""+","
                    +"lat:"+toPoiItem.getLatLonPoint().getLatitude()+","
                    +"lng:"+toPoiItem.getLatLonPoint().getLongitude()+"}";

            // The sig string is the URLHelper prefix followed by the same keys and values as the
            // map, in ascending key order, so a change to one must go into the other. The map's
            // sig value is Base64.encode applied to the bytes of MD5.a's result.
            String sig = URLHelper.getInstance().TAXI_SERCRET
                    +"&appkey=YOUR_APP_KEY"
                    +"&city_id="+fromTaxiCityModel.cityId
                    +"&dest_loc="+destLoc
                    +"&order_time="+ orderTime
                    +"&order_type="+orderType
                    +"&start_loc="+startLoc
                    +"&tp_customer_phone="+userInfo.mobile;

            Map<String, String> map = new HashMap<String, String>();
            map.put("appkey", "YOUR_APP_KEY");
            map.put("city_id",""+fromTaxiCityModel.cityId);
            map.put("dest_loc",destLoc);
            map.put("order_time", orderTime);
            map.put("order_type",""+orderType);
            map.put("start_loc",startLoc);
            map.put("tp_customer_phone",userInfo.mobile);
            map.put("sig", Base64.encode(MD5.a(sig.getBytes()).getBytes()));

            TaxiBusinessHelper.queryYihaoEstFee(map, new ResponseCallback<GetTaxiTypeResponse>(){

                @Override
                public void onSuccess(GetTaxiTypeResponse getTaxiTypeResponse) {
                    progressDialog.dismissAllowingStateLoss();
                    // A non-zero retCode shows its message and marks the estimate as failed, but
                    // leaves the switch as it is.
                    if (getTaxiTypeResponse.retCode.code == 0){

                        getTaxiTypeResponseYihao = getTaxiTypeResponse;
                        isNeedYihaoLoad = false;
                        initTaxiTypePrice(getTaxiTypeResponse);

                        updateSubmitBtn();

                    }
                    else{
                        ViewHelper.showToast(getWindow().getDecorView(), getTaxiTypeResponse.retCode.msg);
                        mTvTaxiType.setText(getString(R.string.taxi_estimate_error));
                        mTvTaxiDidiPrice.setText("");
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    progressDialog.dismissAllowingStateLoss();
                    ViewHelper.showToast(getWindow().getDecorView(), errorMsg);
                    switchView.setChecked(false);
                }
            });
        }else{
            String taxiType = getTaxiTypeResponseYihao.data.products.get(0).name;
            String taxiPrice = getString(R.string.taxi_estimate)+ "￥" + getTaxiTypeResponseYihao.data.products.get(0).price;
            mTvTaxiType.setText(taxiType);
            mTvTaxiDidiPrice.setText(processPriceStyle(taxiPrice));

        }

    }
    /**
     * Opens the product list over products_layout with the available products and the ones already
     * selected. An empty product list only shows a toast.
     */
    void addTaxiProductsFragment(ArrayList<TaxiProductModel> taxiProductModels){
        if (taxiProductModels == null || taxiProductModels.size() == 0){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_estimate_error1));
        }else{
            TaxiProductListFragment fragment = new TaxiProductListFragment();
            fragment.setData(taxiProductModels, selectProducts);
            fragment.setOnFinishedListener(new TaxiProductListFragment.OnFinishedListener() {
                @Override
                public void setOnEditFinished(ArrayList<TaxiProductModel> taxiProductModelArrayList) {
                    // Confirming a non-empty selection sorts it by price, shows the cheapest price
                    // (with the single name, or a generic label for several), makes it
                    // selectProducts and closes the list. An empty confirmation keeps the list
                    // open.
                    if (taxiProductModelArrayList.size() != 0){
                        if (taxiProductModelArrayList.size()>1){
                            sortByPriceAsce(taxiProductModelArrayList);
                        }
                        carDetail = getString(R.string.taxi_estimate)+"￥"+taxiProductModelArrayList.get(0).price;
                        selectProducts = taxiProductModelArrayList;
                        if (selectProducts.size() == 1){
                            mTvTaxiType.setText(selectProducts.get(0).name);
                        }else{
                            mTvTaxiType.setText(getString(R.string.taxi_car_type));
                        }
                        mTvTaxiDidiPrice.setText(processPriceStyle(carDetail));
                        removeTaxiProductsFragment();
                    }
                }
            });
            fragment.setOnClickDetailListener(new TaxiProductListFragment.OnClickDetailListener() {
                @Override
                public void setOnClickDetail(ArrayList<TaxiProductModel> taxiProductModelArrayList) {
                    addTaxiProductsDetailFragment(taxiProductModelArrayList);
                }
            });
            // The tag is the class's simple name, which removeTaxiProductsFragment uses to find
            // the fragment again.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                    .add(R.id.products_layout, fragment, TaxiProductListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(getString(R.string.taxi_select_car));
            isTaxiProductsDown = true;
        }
    }

    /**
     * Sorts in place. For each position i it compares with every later j and swaps when the
     * comparator returns exactly 1. With a comparator that returns 1 when the first price is
     * higher, prices 30, 10, 20 become 10, 30, 20 at i=0 and 10, 20, 30 at i=1.
     */
    public void sortByPriceAsce(ArrayList<TaxiProductModel> productModelArrayList){
        TaxiProductModel firstTemp;

        TaxiProductPriceAsceComparator priceComparator = new TaxiProductPriceAsceComparator();
        for (int i=0;i<productModelArrayList.size();i++){
            for (int j=i;j<productModelArrayList.size();j++){
                firstTemp = productModelArrayList.get(i);
                TaxiProductModel secondTemp = productModelArrayList.get(j);
                int firstTwoModel = priceComparator.compare(firstTemp,secondTemp);
                if (firstTwoModel == 1){
                    productModelArrayList.set(i,secondTemp);
                    productModelArrayList.set(j, firstTemp);
                }
            }
        }
    }


    /**
     * The flag and title are reset only when the tagged fragment is found.
     */
    public void removeTaxiProductsFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TaxiProductListFragment.class.getSimpleName());
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(getString(R.string.use_car));
            isTaxiProductsDown = false;
        }
    }
    /**
     * The progress dialog is shown before validation, so the else branch must dismiss it when
     * checkValue refuses. A valid order sets the orderType field, builds the same location strings
     * and a signature, then adds fields specific to the path.
     */
    public void submitOrder(){
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_submit));
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(),"");
        if (checkValue()){
            PlaceOrderMiutripRequest placeOrderMiutripRequest = new PlaceOrderMiutripRequest();
            String orderTime = "";
            if (bookingTimeStr.equals(getString(R.string.now))){
                orderTime = DateUtils.getProcessTime();
                orderType = 1;
            }else {
                orderTime = bookingTimeStr;
                orderType = 2;
            }
            String startLoc = "{"+"addr:"+"\""+fromPoiItem.toString()+"\""+","
                    +"lat:"+fromPoiItem.getLatLonPoint().getLatitude()+","
                    +"lng:"+fromPoiItem.getLatLonPoint().getLongitude()+"}";

            String destLoc = "{"+"addr:"+"\""+toPoiItem.toString()+"\""+","
                    +"lat:"+toPoiItem.getLatLonPoint().getLatitude()+","
                    +"lng:"+toPoiItem.getLatLonPoint().getLongitude()+"}";
            String sig;
            // A checked cost switch gives expenseType 2 with no cost center in the signature.
            // Unchecked gives expenseType 1, and the cost center's id and text go into both the
            // signature and the request.
            if (mCostSwitch.isCheck()){
                placeOrderMiutripRequest.expenseType = 2;
                sig = URLHelper.getInstance().TAXI_SERCRET
                        +"&actual_user_name="+bookingPersonModel.userName
                        +"&actual_user_phone="+bookingPersonModel.mobile
                        +"&appkey=YOUR_APP_KEY"
                        +"&city_id="+fromTaxiCityModel.cityId
                        +"&dest_loc="+destLoc
                        +"&order_time="+ orderTime
                        +"&order_type="+orderType
                        +"&start_loc="+startLoc
                        +"&tp_customer_phone="+userInfo.mobile;
            }else{
                sig = URLHelper.getInstance().TAXI_SERCRET
                        +"&actual_user_name="+bookingPersonModel.userName
                        +"&actual_user_phone="+bookingPersonModel.mobile
                        +"&appkey=YOUR_APP_KEY"
                        +"&city_id="+fromTaxiCityModel.cityId
                        +"&cost_center_id="+selectedCostCenter.id
                        +"&cost_center_name="+selectedCostCenter.itemText
                        +"&dest_loc="+destLoc
                        +"&order_time="+ orderTime
                        +"&order_type="+orderType
                        +"&start_loc="+startLoc
                        +"&tp_customer_phone="+userInfo.mobile;
                placeOrderMiutripRequest.expenseType = 1;
                placeOrderMiutripRequest.costCenterId = selectedCostCenter.id+"";
                placeOrderMiutripRequest.costCenterName = selectedCostCenter.itemText;
            }
            placeOrderMiutripRequest.payType = payType;
            placeOrderMiutripRequest.actualUserName = bookingPersonModel.userName;
            placeOrderMiutripRequest.actualUserPhone = bookingPersonModel.mobile;
            placeOrderMiutripRequest.cityId = fromTaxiCityModel.cityId;
            placeOrderMiutripRequest.destLoc = destLoc;
            placeOrderMiutripRequest.orderTime = orderTime;
            placeOrderMiutripRequest.orderType = orderType;
            placeOrderMiutripRequest.startLoc = startLoc;
            placeOrderMiutripRequest.tpCustomerPhone = userInfo.mobile;
            placeOrderMiutripRequest.sig = Base64.encode(MD5.a(sig.getBytes()).getBytes());

            // Car-level path: provider 19 and rule 201. The chosen level is wrapped in a one-item
            // product list whose priceDetail holds its normalUnitPrice, and departureTime is set
            // only for a scheduled booking.
            if (!switchView.isCheck()){
                placeOrderMiutripRequest.orderProvider = 19;
                placeOrderMiutripRequest.rule = 201;
                placeOrderMiutripRequest.requireLevel = "" + selectedCarLevel.code;

                TaxiProductModel productModel = new TaxiProductModel();
                productModel.sProdId = selectedCarLevel.code ;
                productModel.name = selectedCarLevel.name;
                productModel.price = selectedCarLevel.price;
                productModel.price2 = selectedCarLevel.price;
                String[] strings = new String[1];
                strings[0] = selectedCarLevel.normalUnitPrice+"";
                productModel.priceDetail = strings;

                ArrayList<TaxiProductModel> productModels = new ArrayList<>();
                productModels.add(productModel);
                placeOrderMiutripRequest.products = productModels;
                if (!bookingTimeStr.equals(getString(R.string.now))) {
                    placeOrderMiutripRequest.departureTime = orderTime;
                }
            }else{
                // Product path: provider 15, with the selected products sent as they are.
                placeOrderMiutripRequest.orderProvider = 15;
                placeOrderMiutripRequest.products = selectProducts;
            }
            TaxiBusinessHelper.submitTaxiOrder(placeOrderMiutripRequest, new ResponseCallback<PlaceOrderMiutripResponse>() {
                @Override
                public void onSuccess(PlaceOrderMiutripResponse placeOrderMiutripResponse) {

                    progressDialog.dismissAllowingStateLoss();
                    // On code 0 the order screen opens with the ids, both points, orderType,
                    // carDetail and the path. Both points are then saved to the history that the
                    // suggestion lists read, true for the departure and false for the arrival.
                    if (placeOrderMiutripResponse.code == 0) {
                        Intent intent = new Intent(getApplicationContext(),TaxiOrderActivity.class);
                        intent.putExtra("tpOrderId",placeOrderMiutripResponse.tpOrderId);
                        intent.putExtra("orderId",placeOrderMiutripResponse.orderId);
                        intent.putExtra("startLoc",fromPoiItem.toString());
                        intent.putExtra("start_lat",fromPoiItem.getLatLonPoint().getLatitude());
                        intent.putExtra("start_lang",fromPoiItem.getLatLonPoint().getLongitude());
                        intent.putExtra("destLoc",toPoiItem.toString());
                        intent.putExtra("dest_lat",toPoiItem.getLatLonPoint().getLatitude());
                        intent.putExtra("dest_lang",toPoiItem.getLatLonPoint().getLongitude());
                        intent.putExtra("orderType",orderType);
                        intent.putExtra("carDetail",carDetail);
                        intent.putExtra("switch",switchView.isCheck());
                        startActivity(intent);

                        DBHelper dbHelper = new DBHelper(getApplicationContext());
                        dbHelper.insertTaxiSiteHistory( fromPoiItem.toString(),
                                fromPoiItem.getLatLonPoint().getLatitude(),
                                fromPoiItem.getLatLonPoint().getLongitude(),
                                fromTaxiCityModel.name,
                                true);

                        dbHelper.insertTaxiSiteHistory( toPoiItem.toString(),
                                toPoiItem.getLatLonPoint().getLatitude(),
                                toPoiItem.getLatLonPoint().getLongitude(),
                                toTaxiCityModel.name,
                                false);

                    } else {
                        ErrorInfoDialog dialog = new ErrorInfoDialog();
                        dialog.setErrorText(placeOrderMiutripResponse.msg);
                        dialog.show(getFragmentManager(),"");
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    progressDialog.dismissAllowingStateLoss();
                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(errorMsg);
                    dialog.show(getFragmentManager(),"");

                    // Failure code 10010 also switches payment to private, so a retry goes out
                    // with payType 2. The cost switch itself is not changed.
                    if (code == 10010){
                        payType = 2;
                        mTvPaySelect.setText(TaxiBookingActivity.this.getText(R.string.use_car_private));
                    }
                }
            });
        }else {
            progressDialog.dismissAllowingStateLoss();
        }

    }
    /**
     * Returns true only when userInfo exists and every check passes, in this order: rider name at
     * most 10 characters, a rider phone present and accepted by StringUtils.isPhone, both cities,
     * a cost center when paying by company, both POIs, then a car level on the car-level path or
     * at least one product on the product path. Each failure shows one toast, and a null userInfo
     * fails without one.
     */
    public boolean checkValue(){
        boolean isCanSubmit = false;
        if (userInfo != null){
            if (bookingPersonModel.userName.length()>10){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_name_num));
            }else if (bookingPersonModel.mobile == null || bookingPersonModel.mobile.equals("")){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_phone_num));
            }else if (!StringUtils.isPhone(bookingPersonModel.mobile)){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.input_phone_error));
            }else if (fromTaxiCityModel == null){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.title_select_depart_city));
            }else if (toTaxiCityModel == null){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.title_select_arrive_city));
            }
            else if (!mCostSwitch.isCheck() && selectedCostCenter == null){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.select_costCenter));
            }else if (fromPoiItem == null){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_start_error));
            }else if (toPoiItem == null){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_dest_address));
            }else if (!switchView.isCheck()){
                if (selectedCarLevel == null){
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_select_car));
                }else{
                    isCanSubmit = true;
                }
            }else if (selectProducts.size() == 0){
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.choose_car_type));
            }else {
                isCanSubmit = true;
            }
        }
        return isCanSubmit;
    }

    /**
     * On code 0 with a formatted address, wraps the located point in a PoiItem that becomes the
     * departure, then refreshes the submit button and the car-level estimate.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String address = result.getRegeocodeAddress().getFormatAddress();

                if (address == null || address.length() == 0){
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_start));
                }else{
                    PoiItem poiItem = new PoiItem(address,result.getRegeocodeQuery().getPoint(),address,address);
                    // Only when no departure city is known yet: takes the city, or the province
                    // when the city is empty, and matches it against citysCarList by containment,
                    // keeping the first match. The POI's adcode is then tagged as location and the
                    // POI is kept as locationPoiTtem.
                    if (fromTaxiCityModel == null){
                        String cityName = "";
                        if (result.getRegeocodeAddress().getCity() == null || result.getRegeocodeAddress().getCity().equals("")){
                            cityName = result.getRegeocodeAddress().getProvince();
                        }else{
                            cityName = result.getRegeocodeAddress().getCity();
                        }
                        if (citysCarList != null){
                            for (TaxiCityModel model:citysCarList){
                                if (cityName.contains(model.name)){
                                    fromTaxiCityModel = model;
                                    break;
                                }
                            }
                        }
                        if (fromTaxiCityModel != null){
                            mTvCityView.setText(fromTaxiCityModel.name);
                        }
                        poiItem.setAdCode("location");
                        locationPoiTtem = poiItem;
                    }
                    fromPoiItem = poiItem;
                    mTvFromAddress.setText(address);
                    updateSubmitBtn();
                    diEstimatePrice();
                }
            }else{
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.none));
            }
        }else if (rCode == 27) {
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.internet_failed));
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Orders car levels by ascending price. Equal prices compare as 0, and Collections.sort is
     * stable, so they keep their iteration order.
     */
    class firstCityCarLevelComparator implements Comparator<CityCarLevel>
    {
        @Override
        public int compare(CityCarLevel lhs, CityCarLevel rhs) {
            int v1 = lhs.price;
            int v2 = rhs.price;
            if (v1 > v2)
                return 1;
            else if (v1 < v2)
                return -1;
            else
                return 0;
        }
    }
    /**
     * Selects the item whose id equals userInfo.defaultCostCenter. The loop always runs to the
     * end, so with duplicate ids the last one wins; with no match, selectedCostCenter keeps its
     * previous value.
     */
    public void initCostCenter(){
        for (int i=0;i<itemModel.size();i++){
            if (userInfo.defaultCostCenter == itemModel.get(i).id){
                mTvCostCenterInfo.setText(itemModel.get(i).itemText);
                selectedCostCenter = itemModel.get(i);
            }
        }
    }

    /**
     * Uses the response cached in memory under GetCorpCostResponse's class name when present.
     * Otherwise it fetches the response for the stored corp id and caches it. Only the first
     * cost-center group is read. updateSubmitBtn runs after the default is chosen, because that
     * choice can enable submit.
     */
    private void getCostCenter() {

        ResponseData responseData = CacheManager.getInstance().getResponseFromMemoryCache(
                GetCorpCostResponse.class.getName());

        if(responseData != null) {
            GetCorpCostResponse response = (GetCorpCostResponse) responseData;
            itemModel = response.costCenters.get(0).selecteItems;
            initCostCenter();
            updateSubmitBtn();
        } else {
            GetCorpCostRequest request = new GetCorpCostRequest();
            request.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());

            UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
                @Override
                public void onSuccess(GetCorpCostResponse response) {
                    CacheManager.getInstance().putBeanToMemoryCache(response.getClass().getName(), response);

                    CostCenterModel costCenterModel = response.costCenters.get(0);
                    itemModel = costCenterModel.selecteItems;
                    initCostCenter();
                    updateSubmitBtn();
                }
                @Override
                public void onFailure(int code, String errorMsg) {
                    showErrDialog(errorMsg);
                }
            });
        }

    }
    /**
     * Does nothing until getCostCenter has filled itemModel. The rows follow itemModel order, so
     * the clicked position maps straight back to an item.
     */
    public void showCostCenterDialog () {
        if (itemModel == null){
            return;
        }
        String[] arr = new String[itemModel.size()];
        for (int i=0;i<itemModel.size();i++){
            arr[i] = itemModel.get(i).itemText;
        }
        MaterialDialog dialog = ViewHelper.buildListDialog(this, R.string.select_costCenter_hint, arr, new ViewHelper.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(int position, String itemText) {
                selectedCostCenter = itemModel.get(position);
                mTvCostCenterInfo.setText(selectedCostCenter.itemText);
                updateSubmitBtn();
            }
        });
        dialog.show();
    }

    /**
     * Collects every car level from the response map, sorts them cheapest first and preselects the
     * cheapest; levels priced 45, 30, 60 become 30, 45, 60 with 30 shown. cityCarStr is rebuilt in
     * the same order, each row reading name, estimate label and price. The map must not be empty.
     */
    public void initDiEstimatePrice(GetDiEstimatePriceResponse getDiEstimatePriceResponse){
        cityCarLevels = new ArrayList<>();
        Iterator iterator = getDiEstimatePriceResponse.data.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, CityCarLevel> map= (Map.Entry) iterator.next();
            cityCarLevels.add(map.getValue());
        }
        Collections.sort(cityCarLevels, new firstCityCarLevelComparator());
        selectedCarLevel = cityCarLevels.get(0);
        mTvTaxiType.setText(selectedCarLevel.name);
        mTvTaxiDidiPrice.setText(processPriceStyle(getString(R.string.taxi_estimate)+ "￥" + selectedCarLevel.price));
        cityCarStr = new ArrayList<>();
        if (cityCarLevels != null){
            for (CityCarLevel model : cityCarLevels){
                cityCarStr.add(model.name+" "+ getString(R.string.taxi_estimate)+"￥"+model.price);
            }
        }
    }

    /**
     * Requests car-level estimates when nothing is cached or isNeedDidiLoad is set, and only when
     * both cities are known. Success needs a non-null data map. The spinner is dismissed in every
     * callback branch.
     */
    public void diEstimatePrice(){
        if (responseDiEstimate == null || isNeedDidiLoad){
            if (fromTaxiCityModel != null && toTaxiCityModel != null){
                final ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.setInfo(getString(R.string.forecast));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(),"");

                GetDiEstimatePriceRequest request = new GetDiEstimatePriceRequest();
                request.phone = "13800000000";
                request.city = fromTaxiCityModel.cityId;
                request.rule = 201;
                request.fLat = fromPoiItem.getLatLonPoint().getLatitude()+"";
                request.fLng = fromPoiItem.getLatLonPoint().getLongitude()+"";
                request.tLat = toPoiItem.getLatLonPoint().getLatitude()+"";
                request.tLng = toPoiItem.getLatLonPoint().getLongitude()+"";

                TaxiBusinessHelper.queryDidiEstFee(request, new ResponseCallback<GetDiEstimatePriceResponse>() {
                    @Override
                    public void onSuccess(GetDiEstimatePriceResponse getDiEstimatePriceResponse) {

                        if (getDiEstimatePriceResponse.data != null){
                            responseDiEstimate = getDiEstimatePriceResponse;
                            isNeedDidiLoad = false;
                            initDiEstimatePrice(getDiEstimatePriceResponse);
                            updateSubmitBtn();

                            progressDialog.dismissAllowingStateLoss();
                        }else{
                            progressDialog.dismissAllowingStateLoss();
                            ErrorInfoDialog dialog = new ErrorInfoDialog();
                            dialog.setErrorText(getDiEstimatePriceResponse.errmsg);
                            dialog.show(getFragmentManager(),"");
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        progressDialog.dismissAllowingStateLoss();
                        ErrorInfoDialog dialog = new ErrorInfoDialog();
                        dialog.setErrorText(errorMsg);
                        dialog.show(getFragmentManager(),"");
                    }
                });
            }
        }else{
            // The reuse path: cityCarLevels is already sorted, so index 0 is the cheapest level.
            selectedCarLevel = cityCarLevels.get(0);
            mTvTaxiType.setText(selectedCarLevel.name);
            mTvTaxiDidiPrice.setText(processPriceStyle(getString(R.string.taxi_estimate)+ "￥" + selectedCarLevel.price));
        }
    }

    /**
     * On the product path the fragment gets null data; on the car-level path it gets citysCarList.
     * A confirmed city replaces the city of the side being edited, clears the search text and
     * closes the list.
     */
    private void addTaxiCityListFragment() {
        if (citysCarList == null){
            ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_city_error4));
        }else{
            TaxiCityListFragment fragment = new TaxiCityListFragment();
            if (switchView.isCheck()){
                fragment.setData(null);
            }else{
                fragment.setData(citysCarList);
            }
            fragment.setOnConfirmedListener(new TaxiCityListFragment.OnConfirmedListener() {
                @Override
                public void onConfirmed(TaxiCityModel model) {
                    if (isFromPoiItem){
                        fromTaxiCityModel = model;
                        mTvCityView.setText(model.name);
                    }else{
                        toTaxiCityModel = model;
                        mTvCityView.setText(model.name);
                    }
                    mEditSearchView.setText("");
                    showInput(mTvCityView);
                    removeTaxiCityListFragment();
                }
            });
            getFragmentManager().beginTransaction().add(R.id.city_list_layout, fragment, TaxiCityListFragment.class.getSimpleName()).commitAllowingStateLoss();
            hideInput(mEditSearchView);
        }
    }



    /**
     * Shows the edit row again even when no list fragment is found, so this method is also the way
     * back from cityView's hidden state.
     */
    public void removeTaxiCityListFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(
                TaxiCityListFragment.class.getSimpleName());
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        mEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * autoDismiss is off, so only the inflated confirm button closes the dialog, through the
     * dialog field that is assigned below before any click can happen. The shown flag is stored at
     * once, so onCreate skips the automatic display next time.
     */
    public void showPayTipsDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(getString(R.string.taxi_pay_tip));
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.taxi_pay_tips_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tips);
        textView.setText(getString(R.string.taxi_tips));
        View btnView = view.findViewById(R.id.confirm_btn);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });
        builder.customView(view, false);
        builder.autoDismiss(false);
        dialog = builder.build();
        dialog.show();
        PreferencesKeeper.setHasTaxiPayTipsShown(getApplicationContext());

    }

    /**
     * Accepts only the contact picker's request code with result 100. The chosen contact becomes
     * the rider, and the label keeps the for_self prefix when both the mobile and the name match
     * the signed-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAXI_BOOKING_OTHER && resultCode == 100){
            if (data != null){
                ContactModel contactModel = (ContactModel) data.getSerializableExtra("data");
                if (contactModel != null){
                    bookingPersonModel.userName = contactModel.userName;
                    bookingPersonModel.mobile = contactModel.mobilephone;
                    if (contactModel.mobilephone.equals(userInfo.mobile) && contactModel.userName.equals(userInfo.userName)){
                        mTvBookingName.setText(getString(R.string.for_self)+"  "+contactModel.userName);
                    }else{
                        mTvBookingName.setText(contactModel.userName);
                    }
                }
            }
        }
    }

    /**
     * Adds the picker hidden in one transaction and shows it in a second, so the show step runs
     * with the slide-in animation. A chosen date sets both the label and bookingTimeStr, then
     * reruns updateSubmitBtn.
     */
    public void addTaxiDatePickerFragment() {
        TaxiDatePickerFragment fragment = new TaxiDatePickerFragment();
        fragment.setOnClickOutSideListener(new TaxiDatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                removeTaxiDatePickerFragment();
            }
        });
        fragment.setOnDateSelectedListener(new TaxiDatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String string_date,String textView) {
                mTvBookingTime.setText(textView);
                bookingTimeStr = string_date;
                removeTaxiDatePickerFragment();
                updateSubmitBtn();
            }
        });
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_top, 0,0,R.animator.slide_out_top)
                .add(R.id.taxi_date_picker_layout, fragment,TaxiDatePickerFragment.class.getSimpleName())
                .hide(fragment)
                .commitAllowingStateLoss();

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(fragment)
                .commitAllowingStateLoss();
        isTaxiDatePickerFragment = true;
    }

    /**
     * Hides and then removes the picker in two transactions, so the slide-out animation applies to
     * the hide. The flag clears only when the fragment is found.
     */
    public void removeTaxiDatePickerFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(
                TaxiDatePickerFragment.class.getSimpleName());
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .hide(fragment)
                    .commitAllowingStateLoss();

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            isTaxiDatePickerFragment = false;
        }
    }
    /**
     * Uses the same two-step add-then-show as the date picker, into product_detail_layout. A tap
     * outside the fragment removes it.
     */
    public void addTaxiProductsDetailFragment(ArrayList<TaxiProductModel> taxiProductModelArrayList){
        TaxiProductDetailFragment fragment = new TaxiProductDetailFragment();
        fragment.setSelectPruducts(taxiProductModelArrayList);
        fragment.setOnClickOutSideListener(new TaxiProductDetailFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                removeTaxiProductsDetailFragment();
            }
        });
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_top, 0,0,R.animator.slide_out_top)
                .add(R.id.product_detail_layout, fragment,TaxiProductDetailFragment.class.getSimpleName())
                .hide(fragment)
                .commitAllowingStateLoss();

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(fragment)
                .commitAllowingStateLoss();

        isTaxiProductsDetailDown = true;
    }
    public void removeTaxiProductsDetailFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TaxiProductDetailFragment.class.getSimpleName());
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .hide(fragment)
                    .commitAllowingStateLoss();

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.slide_out_bottom)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            isTaxiProductsDetailDown = false;
        }
    }


}
