/*
 * Shows hotel search results as a list that can be flipped to a map, with sorting, filtering, date
 * changes and keyword suggestions. Each full load follows one path: addLoadingData adds a fragment
 * tagged "LoadingFragment" whose task calls getPolicy, getPolicy's success calls loadData, and
 * loadData's success passes the response to initData, which fills the list and removes that
 * fragment. loadData stores its request in a field, and sorting, paging and map-region searches
 * later change and resend that same object, so loadData must have run first. The condition model
 * read from the intent is the shared state that the filter, date and suggestion handlers change
 * before they start a new load.
 */
package com.selbevia.android.hotel.activity;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.business.hotel.HotelListModel;
import com.selbevia.android.business.hotel.HotelListSearchRequest;
import com.selbevia.android.business.hotel.HotelListSearchResponse;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.AnimatorHelper;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.LocationHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.adapter.HotelListAdapter;
import com.selbevia.android.hotel.adapter.HotelSortCityTypeAdapter;
import com.selbevia.android.hotel.adapter.HotelSortTypeAdapter;
import com.selbevia.android.hotel.fragment.HotelListFragment;
import com.selbevia.android.hotel.fragment.HotelListMapFragment;
import com.selbevia.android.hotel.fragment.HotelStarAndBusinessFragment;
import com.selbevia.android.hotel.fragment.HotelStarFragment;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.hotel.model.HotelCityModel;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.adapter.QuerySuggestionsAdapter;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MyLayoutManager;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class HotelListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The date picker and both filter fragments are created when opened and removed when closed,
     * so each of these fields points to the latest instance, or is null if none has been opened
     * yet.
     */
    DatePickerFragment datePickerFragment = null;
    HotelStarFragment filterFragment = null;
    HotelListFragment listFragment = null;
    HotelListMapFragment listMapFragment = null;
    //筛选条件fragment
    HotelStarAndBusinessFragment filterBusinessFragment = null;
    View mDatePickerContainer;
    /**
     * These three flags, together with the popup and panel visibility checks, decide what
     * onBackPressed closes first.
     */
    boolean isShowFilterFragment = false;
    boolean isDatePickerShown = false;
    boolean isShowMapFragment = false;
    LocationHelper mLocationHelper;

    //排序弹出栏
    ListPopupWindow sortPopWindow;
    //自动填充弹出栏
    ListPopupWindow searchPopWindow;

    //排序按钮
    TextView sortBtn;
    //地图按钮
    ImageView mapBtn;
    //总页数
    int totalPage;
    //列表请求（含当前页）
    HotelListSearchRequest request;
    //筛选条件
    HotelConditionModel conditionModel;
    //代表日历的ACTION
    MenuItem dateItem;
    //底部bar
    View bottomBar;

    //自动填充搜索框
    QuerySuggestionsAdapter querySuggestionsAdapter;
    //自动填充搜索框
    EditText editText;
    //搜索框
    MenuItem searchItem;
    //提示搜索栏
    View searchListLayout;

    //模糊搜索列表数据
    ArrayList<GetBusinessAndDistinctList> searchListData;
    /**
     * Holds the hotel matches from the latest keyword request. filterSearchList then appends the
     * cached business and district entries to it and filters the combined list for the suggestion
     * panel.
     */
    ArrayList<GetBusinessAndDistinctList> searchListHotel;

    //无结果时事件栏
    LinearLayout hintLayout;

    /**
     * Only one of these two fields is set, depending on isSearchNearBy: the first in nearby mode
     * and the second in city mode. getSortType turns whichever is non-null into the numeric sortBy
     * code.
     */
    HotelSortTypeAdapter.HotelSortEnum currentSortType = null;
    HotelSortCityTypeAdapter.HotelCitySortEnum currentCitySortType = null;

    @Override
    public void onClick(View v) {
        // All three bottom-bar buttons share this handler; initBottomBar registers the activity as
        // their listener.
        switch (v.getId()) {
            case R.id.sort_btn:
                Fragment loadingFragment;
                // A fragment under the "LoadingFragment" tag means a load is still running.
                // Sorting or switching views now would change the shared request during that load,
                // so the tap is refused with a toast.
                loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
                if (loadingFragment != null) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.hotel_no_find));
                    return;
                }
                // In map mode this same button is labelled as a visible-region search (its text is
                // set below), so it asks the map fragment to search instead of opening the sort
                // menu.
                if (isShowMapFragment) {
                    listMapFragment.searchVisibleRegion();
                    break;
                }
                showSortPopMenu();
                break;
            case R.id.filter_btn:
                // Filtering only applies to the list, so it is refused while the map is showing.
                if (isShowMapFragment) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.hotel_no_find));
                    return;
                }
                showFilterFragment();
                break;
            case R.id.map_btn:
                Fragment loading;
                loading = getFragmentManager().findFragmentByTag("LoadingFragment");
                if (loading != null) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.hotel_no_find));
                    return;
                }
                // Flips between the two views. The date and search menu items are hidden while the
                // map shows, and the button label and icon are swapped. onBackPressed repeats the
                // map-to-list steps exactly, so any change here must also be made there.
                if (isShowMapFragment) {
                    AnimatorHelper.flip(listMapFragment.getView(), listFragment.getView());
                    isShowMapFragment = false;
                    dateItem.setVisible(true);
                    searchItem.setVisible(true);
                    sortBtn.setText(R.string.sort);
                    mapBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                } else {
                    AnimatorHelper.flip(listFragment.getView(), listMapFragment.getView());
                    listMapFragment.addMarkers();
                    isShowMapFragment = true;
                    dateItem.setVisible(false);
                    searchItem.setVisible(false);
                    sortBtn.setText(R.string.search_map_visible);
                    mapBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_hotel_edit));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_list_layout);
        // Both onCreate and most methods here read conditionModel without a null check, so the
        // starting intent must carry a "condition" parcelable.
        conditionModel = getIntent().getParcelableExtra("condition");
        searchListLayout = findViewById(R.id.search_layout);
        RecyclerView searchRecyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        //设置布局管理器
        RecyclerView.LayoutManager layoutManager = new MyLayoutManager(this);
        searchRecyclerView.setLayoutManager(layoutManager);
        querySuggestionsAdapter = new QuerySuggestionsAdapter(HotelListActivity.this);
        searchListData = new ArrayList<GetBusinessAndDistinctList>();
        searchListHotel = new ArrayList<GetBusinessAndDistinctList>();
        // Nearby searches may start without a check-in city, so the cache lookup is skipped when
        // it is null. A cached business and district list for the city seeds the suggestions, but
        // only in city mode.
        ResponseData responseData = conditionModel.checkInCity == null ? null : CacheManager.getInstance()
                .getResponseFromMemoryCache(GetBusinessAndDistinctByNameResponse.cacheKey(conditionModel.checkInCity.id));
        if (responseData != null) {
            if (!conditionModel.isSearchNearBy) {
                GetBusinessAndDistinctByNameResponse response = (GetBusinessAndDistinctByNameResponse) responseData;
                searchListData.addAll(response.businessAndDistinctList);
            }
        }
        // A suggestion wrapping a hotel opens that hotel's detail page. Any other suggestion is a
        // location: its name, id and type go into the condition model, and a new load runs through
        // the task of the loading fragment added by addLoadingData.
        querySuggestionsAdapter.setOnEditDoneListener(new QuerySuggestionsAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(GetBusinessAndDistinctList model) {
                if (model.hotel != null) {
                    toDetailPage(model.hotel);
                } else {
                    searchItem.collapseActionView();
                    conditionModel.hotelPosition = model.name;
                    conditionModel.hotelPositionId = model.id;
                    conditionModel.locationType = model.type;
                    addLoadingData();
                    hideLoadingFragment();
                    searchListLayout.setVisibility(View.GONE);
                }
                //关闭自动填充框
            }
        });
        searchRecyclerView.setAdapter(querySuggestionsAdapter);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.hotel_search_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDatePickerContainer = findViewById(R.id.date_picker_layout);
        initBottomBar();
        // Both result fragments are declared in the layout, so they exist after setContentView.
        // initBottomBar must run before this line so the list fragment gets a non-null bar.
        listFragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
        listFragment.setBottomBar(bottomBar);
        listMapFragment = (HotelListMapFragment) getFragmentManager().findFragmentById(R.id.list_map_fragment);
        mLocationHelper = new LocationHelper();
        // Location updates start here and stop in onDestroy. initData reads the current location
        // from this helper to work out nearby distances.
        mLocationHelper.startLocation(this);
        // Only one sort field starts at recommended, so getSortType returns 9 for the first
        // request in either mode.
        if (conditionModel.isSearchNearBy) {
            currentSortType = HotelSortTypeAdapter.HotelSortEnum.sortByRecommend;
        } else {
            currentCitySortType = HotelSortCityTypeAdapter.HotelCitySortEnum.sortByRecommend;
        }
        // Starts the first policy-then-list load. setListTitle, called next, requires checkInCity
        // in city mode and both dates in every mode.
        addLoadingData();
        setListTitle();
        getFragmentManager().beginTransaction().show(listFragment).commitAllowingStateLoss();
        hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // dateItem and searchItem are only assigned here, so code that toggles their visibility
        // relies on the menu having been created.
        getMenuInflater().inflate(R.menu.toolbar_search_menu, menu);
        dateItem = menu.findItem(R.id.toolbar_date);
        searchItem = menu.findItem(R.id.toolbar_search);
        // Expanding the search view hides the date item. Collapsing hides the suggestion panel and
        // shows the date item again, so closing search always leaves the panel hidden.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // 搜索栏打开和关闭函数
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                dateItem.setVisible(false);
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchListLayout.setVisibility(View.GONE);
                dateItem.setVisible(true);
                return true;
            }
        });
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            //设置关键字搜索  不用自定义了
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves a submitted query to the SearchView's default
                    // handling; suggestions come only from text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text clears the suggestions without a request. Any other change sends
                    // a network search with the trimmed text, so each keystroke triggers one
                    // request through loadDataSearch.
                    if (newText.isEmpty()) {
                        querySuggestionsAdapter.clearData();
                        querySuggestionsAdapter.notifyDataSetChanged();
                    } else {
                        loadDataSearch(newText.trim());
                    }
                    return false;
                }
            });
            searchView.setQueryHint(getString(R.string.hotel_filter_keyword));
            searchView.setIconifiedByDefault(false);
            // Looks up the SearchView's inner text field by its appcompat id so the length filter
            // below can be set on it.
            editText = (EditText) searchView.findViewById(R.id.search_src_text);
            //设置搜索框字数限制15
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed, so it closes open overlays before it
        // leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.toolbar_date:
                showDatePicker();
                break;
            case R.id.toolbar_search://打开搜索栏
                // Clears earlier suggestions before the panel is shown, so old matches from a
                // previous search do not appear.
                querySuggestionsAdapter.clearData();
                querySuggestionsAdapter.notifyDataSetChanged();
                searchListLayout.setVisibility(View.VISIBLE);
                MenuItemCompat.expandActionView(searchItem);
                if (searchItem != null) {
                    SearchView searchView = (SearchView) searchItem.getActionView();
                    searchView.onActionViewExpanded();
                }
                hintLayout.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    //按关键字过滤搜索列表
    private void filterSearchList(String key) {
        searchListHotel.addAll(searchListData);
        ArrayList<GetBusinessAndDistinctList> newData = new ArrayList<>();
        for (GetBusinessAndDistinctList model : searchListHotel) {
            if (model.hotel != null) {
                if (model.hotel.hotelName.contains(key)) {
                    newData.add(model);
                }

            } else {
                if (model.name.contains(key)) {
                    newData.add(model);
                }
            }
        }
        querySuggestionsAdapter.clearData();
        querySuggestionsAdapter.addAll(newData);
        querySuggestionsAdapter.notifyDataSetChanged();
        // An empty result shows the no-result hint layout, and any match hides it again.
        if (newData.size() == 0) {
            hintLayout.setVisibility(View.VISIBLE);

        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes one layer per press in a fixed order: date picker, filter, sort popup, search
        // popup, map view, suggestion panel. Only when none of these is open does the activity
        // handle back itself and finish.
        if (isDatePickerShown) {
            hideDatePicker();
        } else if (isShowFilterFragment) {
            hideFilterFragment();
        } else if (sortPopWindow != null && sortPopWindow.isShowing()) {
            sortPopWindow.dismiss();
        }   //关闭备查询的框
        else if (searchPopWindow != null && searchPopWindow.isShowing()) {
            searchPopWindow.dismiss();
        } else if (isShowMapFragment) {
            AnimatorHelper.flip(listMapFragment.getView(), listFragment.getView());
            isShowMapFragment = false;
            dateItem.setVisible(true);
            searchItem.setVisible(true);
            sortBtn.setText(R.string.sort);
            mapBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
        } else if (searchListLayout.getVisibility() == View.VISIBLE) {
            searchItem.collapseActionView();
            searchListLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void setListTitle() {
        // Nearby mode shows a fixed title. City mode uses the city's name, or its spelling when
        // CommonHelper reports an English locale.
        if (conditionModel.isSearchNearBy) {
            getSupportActionBar().setTitle(R.string.around_hotel);
        } else {
            if (!CommonHelper.isEnlishLanuage(this)) {
                getSupportActionBar().setTitle(conditionModel.checkInCity.name);
            } else {
                getSupportActionBar().setTitle(conditionModel.checkInCity.spelling);
            }

        }
        String checkInDate = DateUtils.shortDate(conditionModel.checkInDate, getApplicationContext());
        String checkOutDate = DateUtils.shortDate(conditionModel.checkOutDate, getApplicationContext());
        // numDaysFrom counts the nights between the two dates, so a stay whose check-out is three
        // days after check-in shows "3" followed by the night string.
        int days = conditionModel.checkInDate.numDaysFrom(conditionModel.checkOutDate);
        getSupportActionBar().setSubtitle(checkInDate + "-" + checkOutDate + "  " + days + getString(R.string.night));
    }

    private void addLoadingData() {
        // A new loading fragment is created on every call and tagged "LoadingFragment"; the sort
        // button, map button, error and empty views, and hideLoadingFragment all find it by that
        // tag. Its load task is the start of the full policy-then-list chain.
        LoadingFragment mLoadingFragment = new LoadingFragment();
        mLoadingFragment.setHasBackground(true);
        mLoadingFragment.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        mLoadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                //先申请差旅政策，再请求酒店列表
                getPolicy();
            }
        });
        // commitAllowingStateLoss lets the transaction commit even after state has been saved, at
        // the cost of the change being lost if the activity is recreated.
        getFragmentManager().beginTransaction()
                .add(R.id.loading_fragment, mLoadingFragment, "LoadingFragment")
                .commitAllowingStateLoss();
    }

    private void hideLoadingFragment() {
        // Removes whichever fragment holds the loading tag, with a fade-out exit; it does nothing
        // if none is attached.
        Fragment loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (loadingFragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, android.R.animator.fade_out)
                    .remove(loadingFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initBottomBar() {
        // All three buttons live inside the bottom bar view, and each one sends its clicks to this
        // activity's onClick.
        bottomBar = findViewById(R.id.bottom_bar);
        sortBtn = (TextView) bottomBar.findViewById(R.id.sort_btn);
        sortBtn.setOnClickListener(this);
        View filterBtn = bottomBar.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);
        mapBtn = (ImageView) bottomBar.findViewById(R.id.map_btn);
        mapBtn.setOnClickListener(this);
    }

    public HotelListAdapter getLoadedData() {
        return listFragment.getAdapter();
    }

    public void loadData() {
        //初始化请求数据
        request = new HotelListSearchRequest();
        if (conditionModel.isForPublic) {
            request.feeType = 1;//因公
        } else {
            request.feeType = 2;//因私
        }
        if (conditionModel.isForSelf) {
            request.reserveType = 1;//为自己预定
        } else {
            request.reserveType = 2;//可以为别人预定
        }
        // Nearby mode sends city id 0 plus the stored coordinates; city mode sends the city id
        // with empty coordinate strings.
        if (conditionModel.isSearchNearBy) {
            request.cityID = 0;
            request.latitude = String.valueOf(conditionModel.latitude);
            request.longitude = String.valueOf(conditionModel.longitude);
        } else {
            request.cityID = conditionModel.checkInCity.id;
            request.latitude = "";
            request.longitude = "";
        }
        // Null location fields are sent as empty strings rather than left null.
        request.hotelPostion = conditionModel.hotelPosition != null ? conditionModel.hotelPosition : "";
        request.hotelPostionId = conditionModel.hotelPositionId != null ? conditionModel.hotelPositionId : "";
        request.locationType = conditionModel.locationType;
        // date4j's YYYY-MM-DD pattern gives a four-digit year with two-digit month and day.
        request.checkInDate = conditionModel.checkInDate.format("YYYY-MM-DD");
        request.checkOutDate = conditionModel.checkOutDate.format("YYYY-MM-DD");
        request.priceLow = conditionModel.priceLow;
        request.priceHigh = conditionModel.priceHigh;
        // A fresh load always starts at page 1, and initData treats the response as a first page.
        request.page = 1;
        if (conditionModel.keyWord != null) {
            request.hotelKeyWord = conditionModel.keyWord;
        }
        request.sortBy = getSortType(currentSortType, currentCitySortType);
        request.facility = "";
        request.isPrePay = conditionModel.isPrePay;
        // Starts at a fixed 5000. searchVisibleRegion later overwrites it with the map's radius on
        // this same request object.
        request.radius = 5000;
        request.starRated = conditionModel.starRated != null ? conditionModel.starRated : "";
        HotelBussinessHelper.getHotelList(request, new ResponseCallback<HotelListSearchResponse>() {
            @Override
            public void onSuccess(HotelListSearchResponse response) {
                initData(response, true);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // An empty error message is replaced by the default parse-failure text. The retry
                // task passed to the loading fragment runs loadData again, but it does not fetch
                // the policy again.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        });
    }

    //模糊搜索页面数据
    public void loadDataSearch(final String key) {
        // Builds a separate local request that copies the current conditions but uses the typed
        // key as hotelKeyWord, so the shared request field and its paging stay untouched.
        final HotelListSearchRequest request = new HotelListSearchRequest();
        if (conditionModel.isForPublic) {
            request.feeType = 1;//因公
        } else {
            request.feeType = 2;//因私
        }
        if (conditionModel.isForSelf) {
            request.reserveType = 1;//为自己预定
        } else {
            request.reserveType = 2;//可以为别人预定
        }
        if (conditionModel.isSearchNearBy) {
            request.cityID = 0;
            request.latitude = String.valueOf(conditionModel.latitude);
            request.longitude = String.valueOf(conditionModel.longitude);
        } else {
            request.cityID = conditionModel.checkInCity.id;
            request.latitude = "";
            request.longitude = "";
        }
        request.hotelPostion = conditionModel.hotelPosition != null ? conditionModel.hotelPosition : "";
        request.hotelPostionId = conditionModel.hotelPositionId != null ? conditionModel.hotelPositionId : "";
        request.locationType = conditionModel.locationType;
        request.checkInDate = conditionModel.checkInDate.format("YYYY-MM-DD");
        request.checkOutDate = conditionModel.checkOutDate.format("YYYY-MM-DD");
        request.priceLow = conditionModel.priceLow;
        request.priceHigh = conditionModel.priceHigh;
        request.page = 1;
        request.hotelKeyWord = key;
        request.sortBy = getSortType(currentSortType, currentCitySortType);
        request.facility = "";
        request.isPrePay = conditionModel.isPrePay;
        request.radius = 5000;
        request.starRated = conditionModel.starRated != null ? conditionModel.starRated : "";
        HotelBussinessHelper.getHotelList(request, new ResponseCallback<HotelListSearchResponse>() {
            @Override
            public void onSuccess(HotelListSearchResponse response) {
                // A response without data leaves the current suggestions as they are. Otherwise
                // each hotel is wrapped as a suggestion entry with only its hotel set, which is
                // what makes onEditDone open its detail page.
                if (response.data != null) {
                    searchListHotel.clear();
                    for (HotelListModel model : response.data.hotels) {
                        GetBusinessAndDistinctList business = new GetBusinessAndDistinctList();
                        business.hotel = model;
                        searchListHotel.add(business);
                    }
                    filterSearchList(key);
                }
            }

            // Failures leave the suggestion panel showing the previous matches.
            @Override
            public void onFailure(int code, String errorMsg) {
                //无操作
            }
        });
    }

    private void showErrorView(int code, String msg, final Runnable task) {
        // Errors can only be shown inside the loading fragment. If none is attached, the error and
        // its retry task are dropped.
        Fragment loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (loadingFragment != null) {
            ((LoadingFragment) loadingFragment).showErrorView(code, msg, task, false);
        }
    }

    private void showEmptyView(final String msg) {
        // Shows the given message in the loading fragment, which stays on screen. Nothing is shown
        // if no fragment is attached.
        Fragment loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (loadingFragment != null) {
            ((LoadingFragment) loadingFragment).showEmptyView(msg, false);
        }
    }

    private void getPolicy() {
        CorpPolicyRequest request = new CorpPolicyRequest();
        // The policy id comes from the stored user preferences, so the list request waits until
        // the corporate policy response has arrived.
        request.policyId = PreferencesKeeper.getUserPolicyId(getApplicationContext());
        UserBusinessHelper.getCorpPolicy(request, new ResponseCallback<CorpPolicyResponse>() {
            @Override
            public void onSuccess(CorpPolicyResponse response) {
                // Stores the policy text and the isHotelBooking flag on the condition model;
                // toDetailPage later passes the flag to the detail screen. Only after that is the
                // list loaded.
                String policyDesc = HotelHelper.getHotelPolicyDesc(getApplicationContext(), response, conditionModel);
                conditionModel.policyText = policyDesc;
                conditionModel.isHotelBooking = response.isHotelBooking;
                loadData();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                // On failure the retry task runs getPolicy again, so a successful retry continues
                // into loadData.
                showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        getPolicy();
                    }
                });
            }
        });
    }

    private int getSortType(HotelSortTypeAdapter.HotelSortEnum currentSortType, HotelSortCityTypeAdapter.HotelCitySortEnum currentCitySortType) {
        // Maps recommended to 9, ascending price to 1 and descending price to 2. The city value is
        // checked second, so it wins if both are set, and 0 is returned when both are null. For
        // example, a city sort of sortByPriceDsc gives 2.
        int sort = 0;
        if (currentSortType != null) {
            switch (currentSortType) {
                case sortByRecommend:
                    sort = 9;
                    break;
                case sortByPriceAsc:
                    sort = 1;
                    break;
                case sortByPriceDsc:
                    sort = 2;
                    break;
            }
        }
        if (currentCitySortType != null) {
            switch (currentCitySortType) {
                case sortByRecommend:
                    sort = 9;
                    break;
                case sortByPriceAsc:
                    sort = 1;
                    break;
                case sortByPriceDsc:
                    sort = 2;
                    break;
            }
        }
        return sort;
    }

    private void searchHotelBySortType(final HotelSortTypeAdapter.HotelSortEnum sortType, final HotelSortCityTypeAdapter.HotelCitySortEnum citySortType) {
        // Stores the new sort first, so later full reloads through loadData keep it. The mapping
        // below matches getSortType.
        currentSortType = sortType;
        currentCitySortType = citySortType;
        int sort = 0;
        if (sortType != null) {
            switch (sortType) {
                case sortByRecommend:
                    sort = 9;
                    break;
                case sortByPriceAsc:
                    sort = 1;
                    break;
                case sortByPriceDsc:
                    sort = 2;
                    break;
            }
        }
        if (citySortType != null) {
            switch (citySortType) {
                case sortByRecommend:
                    sort = 9;
                    break;
                case sortByPriceAsc:
                    sort = 1;
                    break;
                case sortByPriceDsc:
                    sort = 2;
                    break;
            }
        }
        // Changes only sortBy and page on the shared request, so the current filters, dates and
        // location are kept. The caller must already have added a loading fragment, because
        // initData removes it and errors are shown inside it.
        request.sortBy = sort;
        request.page = 1;
        HotelBussinessHelper.getHotelList(request, new ResponseCallback<HotelListSearchResponse>() {
            @Override
            public void onSuccess(HotelListSearchResponse response) {
                initData(response, true);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
                if (fragment != null) {
                    LoadingFragment mLoadingFragment = (LoadingFragment) fragment;
                    // The retry repeats the same sort request with the same arguments. It passes
                    // true here, whereas the other error paths pass false.
                    mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            searchHotelBySortType(sortType, citySortType);
                        }
                    }, true);
                }
            }
        });
    }

    public void disableSortBtn() {
        // Disabling also greys the text. enableSortBtn restores white once a visible-region search
        // succeeds.
        sortBtn.setEnabled(false);
        sortBtn.setTextColor(Color.GRAY);
    }

    private void enableSortBtn() {
        sortBtn.setEnabled(true);
        sortBtn.setTextColor(Color.WHITE);
    }

    /**
     * Searches hotels around the map's visible area. It changes latitude, longitude and radius on
     * the shared request (the float radius is truncated to int), and these values stay there for
     * later paging or sort requests. Results only update the map markers. A null center sends
     * nothing, and a failure is ignored.
     */
    public void searchVisibleRegion(LatLng center, float radius) {
        if (center != null) {
            request.latitude = center.latitude + "";
            request.longitude = center.longitude + "";
            request.radius = (int) radius;
            HotelBussinessHelper.getHotelList(request, new ResponseCallback<HotelListSearchResponse>() {
                @Override
                public void onSuccess(HotelListSearchResponse response) {
                    listMapFragment.addMarkers(response.data != null ? response.data.hotels : null);
                    enableSortBtn();
                }

                @Override
                public void onFailure(int code, String errorMsg) {

                }
            });
        }
    }

    private void initData(HotelListSearchResponse response, boolean isFirstPage) {
        // A first page with no data or no hotels shows the empty message inside the loading
        // fragment and keeps the bottom bar visible, so the user can still change the sort or
        // filter.
        if (isFirstPage && (response.data == null || response.data.hotels.size() == 0)) {
            showEmptyView(getString(R.string.can_not_find_hotel));
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            totalPage = response.data.totalPage;
            // A nearby search that started without a city takes the city id from the first
            // returned hotel, with the nearby title as its name. setListTitle and the suggestion
            // cache key depend on checkInCity being set.
            if (conditionModel.checkInCity == null && response.data.hotels != null && response.data.hotels.size() > 0) {
                conditionModel.checkInCity = new HotelCityModel();
                conditionModel.checkInCity.id = response.data.hotels.get(0).cityId;
                conditionModel.checkInCity.name = getString(R.string.around_hotel);
            }
            if (conditionModel.isSearchNearBy) {
                listFragment.setShowDistance(true);
                LatLng latlng = mLocationHelper.getLocation();
                // Distances are measured from the current device location, not from the searched
                // coordinates. Hotels with missing coordinates, or with a latitude or longitude of
                // zero or below, are skipped and keep their distance unset.
                for (HotelListModel hotel : response.data.hotels) {
                    if (hotel.latitude == null || hotel.longitude == null) {
                        continue;
                    }
                    double lat = Double.valueOf(hotel.latitude);
                    double lng = Double.valueOf(hotel.longitude);
                    if (lat <= 0 || lng <= 0) {
                        continue;
                    }
                    LatLng hotelPosition = new LatLng(lat, lng);
                    float distance = AMapUtils.calculateLineDistance(latlng, hotelPosition);
                    hotel.distance = StringUtils.convertDistance(getApplicationContext(), distance);
                }
            } else {
                listFragment.setShowDistance(false);
            }
            // More pages are offered unless there is only one page, the current page is the last,
            // or this page came back empty. With totalPage 3, page 2 keeps loading on and page 3
            // stops.
            if (totalPage == 1 || request.page == totalPage || response.data.hotels.size() == 0) {
                listFragment.setHasMoreItems(false);
            } else {
                listFragment.setHasMoreItems(true);
            }
            // A first page replaces the list contents, while later pages are appended.
            if (isFirstPage) {
                listFragment.setData(response.data.hotels);
            } else {
                listFragment.addData(response.data.hotels);
            }
            bottomBar.setVisibility(View.VISIBLE);
            // Only a first page removes the loading fragment and reveals the list content layout.
            if (isFirstPage) {
                hideLoadingFragment();
                findViewById(R.id.list_content_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadNextPage() {
        // The page number is raised before the request. On failure it is lowered again, so the
        // next scroll requests the same page, and hasMoreItems stays true so the list can try
        // again.
        request.page += 1;
        listFragment.setHasMoreItems(true);
        HotelBussinessHelper.getHotelList(request, new ResponseCallback<HotelListSearchResponse>() {
            @Override
            public void onSuccess(HotelListSearchResponse response) {
                initData(response, false);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                request.page -= 1;
                listFragment.setHasMoreItems(true);
            }
        });
    }

    /**
     * City-mode filter. It is created fresh on each opening from the current condition model,
     * added hidden, and then shown by showFilterFragment.
     */
    private void addBusinessFilterFragment() {
        filterBusinessFragment = new HotelStarAndBusinessFragment();
        filterBusinessFragment.setCondition(conditionModel);
        filterBusinessFragment.setOnClickOutSideListener(new HotelStarAndBusinessFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideFilterFragment();
            }
        });
        filterBusinessFragment.setOnDateSelectedListener(new HotelStarAndBusinessFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String star, int left, int right, HotelConditionModel conditon, boolean isprePay) {
                // Stores the star and price slider indexes and turns each index into a price
                // through getPriceRange. Position fields are kept only when the chosen
                // locationType is non-zero; otherwise they are cleared to null, which loadData
                // then sends as empty strings.
                conditionModel.starRated = star;
                conditionModel.leftPricIndex = left;
                conditionModel.rightPricIndex = right;
                conditionModel.priceLow = getPriceRange(left);
                conditionModel.priceHigh = getPriceRange(right);
                conditionModel.hotelPosition = conditon.locationType != 0 ? conditon.hotelPosition : null;
                conditionModel.hotelPositionId = conditon.locationType != 0 ? conditon.hotelPositionId : null;
                conditionModel.locationType = conditon.locationType;

                Log.e("isprePay======", "" + isprePay);
                conditionModel.isPrePay = isprePay;
                // Starts a new policy-then-list load with the updated conditions and then closes
                // the filter.
                addLoadingData();
                hideLoadingFragment();
                hideFilterFragment();
            }
        });
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.content_view, filterBusinessFragment, "HotelStarAndBusinessFragment")
                .hide(filterBusinessFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Nearby-mode filter. It has no location fields, and unlike the city version it shows itself
     * in a second transaction right after being added hidden.
     */
    private void addFilterFragment() {
        filterFragment = new HotelStarFragment();
        filterFragment.setCondition(conditionModel);

        filterFragment.setDefault(false);
        filterFragment.setOnClickOutSideListener(new HotelStarFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideFilterFragment();
            }
        });
        filterFragment.setOnDateSelectedListener(new HotelStarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String star, int left, int right, boolean isprepay) {
                // Uses the same index-to-price mapping as the city filter, then reloads and
                // closes.
                conditionModel.starRated = star;
                conditionModel.leftPricIndex = left;
                conditionModel.rightPricIndex = right;
                conditionModel.priceLow = getPriceRange(left);
                conditionModel.priceHigh = getPriceRange(right);
                conditionModel.isPrePay = isprepay;
                addLoadingData();
                hideLoadingFragment();
                hideFilterFragment();
            }
        });
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.content_view, filterFragment, "HotelStarFragment")
                .hide(filterFragment)
                .commitAllowingStateLoss();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(filterFragment)
                .commitAllowingStateLoss();
    }

    private void showFilterFragment() {
        // isSearchNearBy picks which filter to build, and hideFilterFragment uses the same flag to
        // pick which one to remove. The mode must therefore not change while a filter is open.
        if (conditionModel.isSearchNearBy) {
            addFilterFragment();
        } else {
            addBusinessFilterFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0)
                    .show(filterBusinessFragment)
                    .commitAllowingStateLoss();
        }
        isShowFilterFragment = true;
    }

    public void hideFilterFragment() {
        // Hides and then removes the fragment, so the next opening builds a new one from the
        // condition model.
        if (conditionModel.isSearchNearBy) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0)
                    .hide(filterFragment)
                    .commitAllowingStateLoss();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0)
                    .remove(filterFragment)
                    .commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0)
                    .hide(filterBusinessFragment)
                    .commitAllowingStateLoss();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_bottom, 0)
                    .remove(filterBusinessFragment)
                    .commitAllowingStateLoss();
        }
        isShowFilterFragment = false;
    }

    private void showSortPopMenu() {
        // Builds the popup once, with the adapter chosen by mode and the sort that is current at
        // that moment. Later openings reuse the same popup and adapter. Its width matches the sort
        // button's width at first build.
        if (sortPopWindow == null || !sortPopWindow.isShowing()) {
            if (sortPopWindow == null) {
                sortPopWindow = new ListPopupWindow(getApplicationContext());
                sortPopWindow.setAnchorView(sortBtn);
                sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
                if (conditionModel.isSearchNearBy) {
                    HotelSortTypeAdapter sortAdapter = new HotelSortTypeAdapter(getApplicationContext(), currentSortType);
                    sortAdapter.setOnItemSelectedListener(new HotelSortTypeAdapter.OnItemSelectedListener() {
                        @Override
                        public void OnItemSelected(HotelSortTypeAdapter.HotelSortEnum sortType) {
                            // Choosing the sort already in use does nothing and leaves the popup
                            // open. Any other choice dismisses it and adds a loading fragment
                            // without a load task, so the policy is not fetched again;
                            // searchHotelBySortType then sends only the re-sorted request.
                            if (sortType != currentSortType) {
                                sortPopWindow.dismiss();
                                LoadingFragment mLoadingFragment = new LoadingFragment();
                                mLoadingFragment.setHasBackground(true);
                                mLoadingFragment.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                                getFragmentManager().beginTransaction()
                                        .add(R.id.loading_fragment, mLoadingFragment, "LoadingFragment")
                                        .commitAllowingStateLoss();
                                searchHotelBySortType(sortType, null);
                            }
                        }
                    });
                    sortPopWindow.setAdapter(sortAdapter);
                } else {
                    HotelSortCityTypeAdapter sortCityAdapter = new HotelSortCityTypeAdapter(getApplicationContext(), currentCitySortType);
                    sortCityAdapter.setOnItemSelectedListener(new HotelSortCityTypeAdapter.OnItemSelectedListener() {
                        @Override
                        public void OnItemSelected(HotelSortCityTypeAdapter.HotelCitySortEnum sortType) {
                            // City-mode counterpart: it follows the same steps but passes the
                            // choice as the city sort type.
                            if (sortType != currentCitySortType) {
                                sortPopWindow.dismiss();
                                LoadingFragment mLoadingFragment = new LoadingFragment();
                                mLoadingFragment.setHasBackground(true);
                                mLoadingFragment.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                                getFragmentManager().beginTransaction()
                                        .add(R.id.loading_fragment, mLoadingFragment, "LoadingFragment")
                                        .commitAllowingStateLoss();
                                searchHotelBySortType(null, sortType);
                            }
                        }
                    });
                    sortPopWindow.setAdapter(sortCityAdapter);
                }
                sortPopWindow.setContentWidth(sortBtn.getWidth());
            }
            sortPopWindow.show();
        }
    }


    public void toDetailPage(HotelListModel model) {
        // Passes the hotel's ids, name, address, image, score and lowest price (cast to int),
        // together with the whole condition model and the booking flag taken from the policy.
        Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
        intent.putExtra("id", model.hotelId);
        intent.putExtra("name", model.hotelName);
        intent.putExtra("condition", conditionModel);
        intent.putExtra("address", model.address);
        intent.putExtra("idTC", model.hotelIdTC);
        intent.putExtra("img", model.img);
        intent.putExtra("isHotelBooking", conditionModel.isHotelBooking);
        intent.putExtra("lowestPrice", (int) model.lowestPrice);
        intent.putExtra("score", model.score);
        startActivity(intent);
    }

    private void addDatePicker() {
        datePickerFragment = new DatePickerFragment();
        // A new picker is built on every opening and added hidden; showDatePicker seeds it with
        // the current dates and then shows it.
        datePickerFragment.setSelectType(2);
        datePickerFragment.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        datePickerFragment.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {
                // Saves the new dates and recomputes checkDays as the number of nights between
                // them. The title is refreshed before the reload starts, so the subtitle shows the
                // new range right away.
                conditionModel.checkInDate = fromDate;
                conditionModel.checkOutDate = toDate;
                conditionModel.checkDays = fromDate.numDaysFrom(toDate);
                hideDatePicker();
                setListTitle();
                addLoadingData();
                hideLoadingFragment();
            }
        });
        getFragmentManager().beginTransaction()
                .add(R.id.date_picker_layout, datePickerFragment, "DatePickerFragment")
                .hide(datePickerFragment)
                .commitAllowingStateLoss();
    }

    private void showDatePicker() {
        // Builds a new picker on each call, selects the current check-in and check-out dates, and
        // slides it in. The flag makes the next back press close it first.
        addDatePicker();
        datePickerFragment.setSelectedDate(conditionModel.checkInDate, conditionModel.checkOutDate);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(datePickerFragment)
                .commitAllowingStateLoss();
        isDatePickerShown = true;
    }

    public void hideDatePicker() {
        // Hides the picker with a slide-out animation and then removes it, so each opening starts
        // with a new instance.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(datePickerFragment)
                .commitAllowingStateLoss();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .remove(datePickerFragment)
                .commitAllowingStateLoss();
        isDatePickerShown = false;
    }

    public void hideInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly asked for it.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Turns a price slider index into a price bound: 1 to 150, 2 to 300, 3 to 450, 4 to 600 and 5
     * to 100000. Index 0 and any other value give 0. For example, slider indexes 1 and 3 give a
     * range of 150 to 450.
     */
    private int getPriceRange(int index) {
        int i = 0;
        switch (index) {
            case 1:
                i = 150;
                break;
            case 2:
                i = 300;
                break;
            case 3:
                i = 450;
                break;
            case 4:
                i = 600;
                break;
            case 5:
                i = 100000;
                break;
        }
        return i;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the condition model, including any filter, date or location changes, so a
        // recreated activity keeps the same search.
        outState.putParcelable("condition", conditionModel);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the copy from the intent read in onCreate is
        // replaced here by the saved one.
        conditionModel = savedInstanceState.getParcelable("condition");
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates started in onCreate before the activity is torn down.
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

}
