/*
 * Shows the flights for one leg of a trip, outbound or return, and takes the user from a chosen
 * cabin class toward booking. On load, a LoadingFragment runs loadData, which calls searchFlights
 * and, on the outbound leg, getPolicy. Search results go through filterBackData and, for flights
 * with stops, getStopInfo before the hidden FlightListFragment is filled and shown. When
 * showDetailView is called with a flight, it opens an animated overlay with one row per cabin
 * class; a row's booking button runs CanSellPriceTicket, then showSelectTravelTypeFragment,
 * toNextStep and toNextPage. The FlightSearchConditionsModel in condition carries dates, cities
 * and policy flags through these steps, and the corporate policy response is shared through
 * CacheManager's memory cache under its class name.
 */
package com.selbevia.android.flight.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.flight.CanSellPriceTicketRequest;
import com.selbevia.android.business.flight.CanSellPriceTicketResponse;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.business.flight.FlightSearchRequest;
import com.selbevia.android.business.flight.FlightSearchResponse;
import com.selbevia.android.business.flight.GetAPIChangeRuleRequest;
import com.selbevia.android.business.flight.GetAPIChangeRuleResponse;
import com.selbevia.android.business.flight.GetStopInfoRequest;
import com.selbevia.android.business.flight.GetStopInfoResponse;
import com.selbevia.android.business.flight.StopFlightInfo;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.common.fragment.SelectTravelTypeFragment;
import com.selbevia.android.flight.fragment.FlightListFragment;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.flight.viewModel.FlightListViewModel;
import com.selbevia.android.fragment.ConfirmDialogFragment;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.BusinessHelper;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.AnimatorEndListener;
import com.selbevia.android.widget.DurationLineView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class FlightListActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG="FlightListActivity";

    /**
     * True while this screen lists the return leg. It swaps the cities and date in searchFlights,
     * reverses the title, shows the date item and turns on the same-day time checks in
     * filterBackData and toNextStep; init resets it to false.
     */
    protected boolean isBackTrip;

    /**
     * Search conditions read from the "condition" intent extra. The date picker, the policy
     * request and the travel-type choice write back into this object, and the same object is
     * handed to the list fragment and to the following pages.
     */
    protected FlightSearchConditionsModel condition;

    private View detailLayout;

    private View detailView;

    private ImageView airLineLogo;

    private TextView airLine;

    private TextView airType;

    private TextView takeoffTime;

    private TextView departAirPort;

    private TextView arriveTime;

    private TextView arriveAirPort;

    private TextView duration;

    private DurationLineView line;

    private LinearLayout subClassesView;

    private View  stopInfoLayout;

    private View airlineLine;

    private TextView stopInfoAirline;

    /**
     * Toolbar date action created in onCreateOptionsMenu; the search callbacks, the back handler
     * and the error retry all enable, disable or show it, so they expect the menu to have been
     * built.
     */
    public MenuItem dateItem;

    private FlightListViewModel mViewModel;

    /**
     * Policy banner, looked up in loadPage. It is hidden when the policy request fails and, on a
     * business return leg, filled from condition.policyDesc and handed to the list fragment.
     */
    private TextView policyText;

    /**
     * Policy name and description joined by a comma, built when getPolicy succeeds; handed to the
     * travel-type picker on the outbound leg.
     */
    private String policyDesc;

    /**
     * Set as soon as the detail overlay opens and cleared as soon as it starts closing;
     * onBackPressed checks it before anything else.
     */
    boolean isDetailViewShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flight_list_layout);
        setUpToolbar();


        mViewModel=new FlightListViewModel();

        // The extra is read only when present, so condition keeps its earlier value otherwise.
        if (getIntent().getParcelableExtra("condition") != null) {
            condition = getIntent().getParcelableExtra("condition");
        }
        // init sets the generic title and isBackTrip before loadPage decides how the leg behaves.
        init();

        // Both legs pass the saved state through, so a restored list fragment is reused instead of
        // adding a fresh hidden one.
        if (isBackTrip) {
            loadPage(savedInstanceState);
        } else {
            // 加载页面,等页面加载完后再加载fragment
            loadPage(savedInstanceState);

            mViewModel.mOnSearchFlightsDoneListener=new FlightListViewModel.OnSearchFlightsDoneListener() {

                @Override
                public void OnSearchFlightsDone() {

                }
            };

        }
    }

    public void loadPage(Bundle savedInstanceState) {
        policyText = (TextView) findViewById(R.id.policy_text);

        if (getIntent().getParcelableExtra("condition") != null) {
            condition = getIntent().getParcelableExtra("condition");
        }
        init();
        // Every search starts as this fragment's load task, as a retry from showErrorView, or from
        // a new loading fragment created by the date picker.
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setLoadTask(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        });
        // replace drops any loading fragment already in the container, so exactly one sits under
        // the "LoadingFragment" tag that removeLoadingFragment, showEmptyView and showErrorView
        // look up.
        getFragmentManager().beginTransaction()
                .replace(R.id.flight_loading_fragment, loadingFragment, "LoadingFragment")
                .commitAllowingStateLoss();

        // On a fresh start the list is added hidden and is shown only after results arrive. On
        // restore, the fragment already under the same tag is reused and given the current leg and
        // conditions.
        if (savedInstanceState == null) {
            FlightListFragment listFragment = new FlightListFragment();
            listFragment.setBackTrip(isBackTrip);
            listFragment.setCondition(condition);

            getFragmentManager().beginTransaction()
                    .add(R.id.flight_list_content_fragment,
                            listFragment,
                            "FlightListFragment")
                    .hide(listFragment)
                    .commitAllowingStateLoss();
        } else {
            FlightListFragment listFragment =
                    (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
            if (listFragment != null) {
                listFragment.setBackTrip(isBackTrip);
                listFragment.setCondition(condition);
            }
        }

        // The route title replaces the generic one set in init; the detail views are bound last,
        // after the layout is in place.
        setListTitle();

        initDetailView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the date action is handled here; every other item goes to the base class.
        boolean handled = true;
        if (item.getItemId() == R.id.toolbar_search) {
            showDatePicker();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_date, menu);

        // The item is hidden on the outbound leg. On the return leg it is visible but disabled
        // until a search finishes, so the dates cannot change while a request is running.
        dateItem = menu.findItem(R.id.toolbar_search);
        dateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        dateItem.setVisible(false);

        if (isBackTrip) {
            dateItem.setVisible(true);
            dateItem.setEnabled(false);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the detail overlay first, then an open filter, and only then leaves the
        // screen.
        if (isDetailViewShow) {
            shrinkDetailView();

            // Restores the date item's visibility for the current leg once the overlay closes.
            if (isBackTrip) {
                dateItem.setVisible(true);
            } else {
                dateItem.setVisible(false);
            }
        } else {
            Fragment filter = getFragmentManager().findFragmentByTag("FlightListFragment");
            if (filter != null) {
                FlightListFragment fragment = (FlightListFragment) filter;
                // The flag is cleared together with the removal, so the next back press reaches
                // super and finishes the activity.
                if (fragment.getFilterShown()) {
                    removeFilterFragment();
                    fragment.setFilterShown(false);

                    return;
                }
            }
            super.onBackPressed();
        }

    }

    /**
     * Slides out the fragment tagged "FlightFilterFragment", then rewrites the title and subtitle
     * from condition.
     */
    private void removeFilterFragment() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .remove(getFragmentManager().findFragmentByTag("FlightFilterFragment"))
                .commitAllowingStateLoss();
        setListTitle();
    }

    /**
     * Sets the generic search title, which setListTitle replaces with the route, and resets the
     * leg to outbound.
     */
    protected void init() {

        getSupportActionBar().setTitle(getResources().getString(R.string.flight_search_title));

        isBackTrip = false;

    }

    /**
     * Runs on each load, retry or date change. The flight search always runs; the corporate policy
     * request runs only on the outbound leg, and the return leg reuses the policy data already
     * stored in condition.
     */
    public void loadData() {
        // 请求该航班详情和舱位信息
        searchFlights();

        if (!isBackTrip) {
            getPolicy();
        } else {

            // For business trips the banner shows the stored description only when a policy
            // exists, and in both cases the banner view is passed to the list fragment.
            if (condition.isForPublic) {
                if (condition.hasPolicy) {
                    policyText.setVisibility(View.VISIBLE);
                    policyText.setText(condition.policyDesc);
                } else {
                    policyText.setVisibility(View.GONE);
                }

                FlightListFragment listFragment =
                        (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
                listFragment.setPolicyView(policyText);
            }
        }
    }

    /**
     * The title is the route, reversed on the return leg, with English or local city names
     * depending on the app language.
     */
    public void setListTitle() {
        // 航班列表title及subTitle
        if (isBackTrip) {
            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {

                getSupportActionBar().setTitle(
                        condition.arriveCity.enName + "-" + condition.departCity.enName);
            } else {
                getSupportActionBar().setTitle(
                        condition.arriveCity.name + "-" + condition.departCity.name);
            }
        } else {

            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {

                getSupportActionBar().setTitle(
                        condition.departCity.enName + "-" + condition.arriveCity.enName);
            } else {
                getSupportActionBar().setTitle(
                        condition.departCity.name + "-" + condition.arriveCity.name);
            }
        }

        // A single trip always uses the outbound label with departDate. A round trip uses
        // back_trip with backDate on the return leg, and depart_tip with departDate otherwise.
        // English dates use the unpadded D/M/YYYY pattern; other languages use the padded YYYY MM
        // DD pattern with unit characters.
        String subTitle = "";
        if (condition.isSingleTrip) {
            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                subTitle = subTitle
                        + getString(R.string.flight_single_way) + ","
                        + condition.departDate.format("D/M/YYYY")
                        + getString(R.string.depart);
            } else {
                subTitle = subTitle
                        + getString(R.string.flight_single_way) + ","
                        + condition.departDate.format("YYYY\u5e74MM\u6708DD\u65e5")
                        + getString(R.string.depart);
            }
            getSupportActionBar().setSubtitle(subTitle);
        } else {
            if (isBackTrip) {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    subTitle = subTitle
                            + getString(R.string.back_trip) + ","
                            + condition.backDate.format("D/M/YYYY")
                            + getString(R.string.flight_return);
                } else {
                    subTitle = subTitle
                            + getString(R.string.back_trip) + ","
                            + condition.backDate.format("YYYY\u5e74MM\u6708DD\u65e5")
                            + getString(R.string.flight_return);
                }
            } else {
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    subTitle = subTitle
                            + getString(R.string.depart_tip) + ","
                            + condition.departDate.format("D/M/YYYY")
                            + getString(R.string.depart);
                } else {
                    subTitle = subTitle
                            + getString(R.string.depart_tip) + ","
                            + condition.departDate.format("YYYY\u5e74MM\u6708DD\u65e5")
                            + getString(R.string.depart);
                }
            }
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    /**
     * 移除加载中fragment
     */
    protected void removeLoadingFragment() {
        // Does nothing when no fragment has the tag or it is no longer added, so repeated calls
        // are harmless. The spinner is stopped before the fade-out removal.
        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {
            LoadingFragment loadingFragment = (LoadingFragment) fragment;
            if (loadingFragment.isAdded()) {

                loadingFragment.stopSpinning();

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(-1, R.animator.fade_out)
                        .remove(loadingFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * 初始化详情布局
     */
    private void initDetailView() {

        // detailLayout is the backdrop behind the card; tapping it reaches onClick, which closes
        // the overlay.
        detailLayout = findViewById(R.id.detail_layout);
        detailLayout.setOnClickListener(this);
        detailView = findViewById(R.id.detail_view);
        airLineLogo = (ImageView) detailView.findViewById(R.id.air_line_logo);
        airLine = (TextView) detailView.findViewById(R.id.air_line);
        airType = (TextView) detailView.findViewById(R.id.air_type);
        takeoffTime = (TextView) detailView.findViewById(R.id.take_off_time);
        departAirPort = (TextView) detailView.findViewById(R.id.take_off_airport);
        arriveTime = (TextView) detailView.findViewById(R.id.arrive_time);
        arriveAirPort = (TextView) detailView.findViewById(R.id.arrive_airport);
        duration = (TextView) detailView.findViewById(R.id.duration);
        line = (DurationLineView) findViewById(R.id.duration_line);
        subClassesView = (LinearLayout) detailView.findViewById(R.id.subclass_layout);

        // 中途停留机场
        stopInfoLayout = detailView.findViewById(R.id.stop_info_layout);
        airlineLine = detailView.findViewById(R.id.airline_line);
        stopInfoAirline = (TextView) detailView.findViewById(R.id.stop_info_airline);
    }

    /**
     * Fills the overlay header for one flight and rebuilds its cabin rows. policyLowestPrice and
     * discountRc are passed through to addSubclasses, which uses them to colour each row.
     */
    public void setDetailData(FlightListModel listModel, int policyLowestPrice, int discountRc) {
        boolean isRed = listModel.isRed;
        boolean isYellow = listModel.isYellow;

        // 中途停留机场
        if (listModel.stopFlightInfo != null) {
            stopInfoLayout.setVisibility(View.VISIBLE);
            airlineLine.setVisibility(View.GONE);
            if (listModel.stopFlightInfo.stopItem != null) {
                stopInfoAirline.setText(listModel.stopFlightInfo.stopItem.city);
            }
        } else {
            stopInfoLayout.setVisibility(View.GONE);
            airlineLine.setVisibility(View.VISIBLE);
        }

        String code = listModel.airlineCode;
        String sName = FlightHelper.getAirLineName(code);

        // The airline name comes from its code and is followed directly by the flight number.
        airLine.setText(sName + listModel.flight);
        airLineLogo.setImageResource(listModel.airLineLogo);

        String text = "";
        // Missing values are skipped, including the literal string "null". With a type name
        // "Boeing 737" and model "738" the text reads "Boeing 737(738)"; with only the model it
        // reads "(738)".
        if (listModel.airTypeNameStirng != null
                && !listModel.airTypeNameStirng.equals("")
                && !listModel.airTypeNameStirng.equals("null")) {
            text = text + listModel.airTypeNameStirng;
        }
        if (listModel.airCraftTypeString != null
                && !listModel.airCraftTypeString.equals("")
                && !listModel.airCraftTypeString.equals("null")) {
            text = text + "(" + listModel.airCraftTypeString + ")";
        }
        airType.setText(text);

        takeoffTime.setText(listModel.takeOffTime);
        // English shows the airport code, a space, then the terminal; other languages put the
        // short airport name directly before the terminal.
        if (CommonHelper.isEnlishLanuage(getApplicationContext())) {

            departAirPort.setText(listModel.dPortCode + " " + listModel.dPortBuilding);
        } else {
            departAirPort.setText(listModel.dAirportShortName + listModel.dPortBuilding);
        }
        arriveTime.setText(listModel.arriveTime);
        if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
            arriveAirPort.setText(listModel.aPortCode + " " + listModel.aPortBuilding);
        } else {
            arriveAirPort.setText(listModel.aAirportShortName + listModel.aPortBuilding);
        }
        // 显示飞行时间
        duration.setText(listModel.flyTime);
        addSubclasses(listModel, policyLowestPrice, discountRc);
        // Colours are applied red, then yellow, then the default. A flight flagged both red and
        // yellow ends up yellow because that block runs last, and blue applies only when neither
        // flag is set.
        int redColor = 0xffff0000;
        int yellowColor = 0xfffe8108;
        int blueColor = getResources().getColor(R.color.blue);
        if (isRed) {
            takeoffTime.setTextColor(redColor);
            departAirPort.setTextColor(redColor);
            arriveTime.setTextColor(redColor);
            arriveAirPort.setTextColor(redColor);
            duration.setTextColor(redColor);
            line.setColor(redColor);
        }
        if (isYellow) {
            takeoffTime.setTextColor(yellowColor);
            departAirPort.setTextColor(yellowColor);
            arriveTime.setTextColor(yellowColor);
            arriveAirPort.setTextColor(yellowColor);
            duration.setTextColor(yellowColor);
            line.setColor(yellowColor);
        }
        if (!isYellow && !isRed) {
            takeoffTime.setTextColor(blueColor);
            departAirPort.setTextColor(blueColor);
            arriveTime.setTextColor(blueColor);
            arriveAirPort.setTextColor(blueColor);
            duration.setTextColor(blueColor);
            line.setColor(blueColor);
        }
    }

    /**
     * 添加舱位
     */
    private void addSubclasses(final FlightListModel model, int policyLowestPrice, final int discountRc) {
        // Rows are rebuilt from scratch on every call, one for each entry in model.subClasses; an
        // empty list leaves the container empty.
        subClassesView.removeAllViews();
        final int size = model.subClasses.size();

        for (int i = 0; i < size; i++) {
            final FlightClassModel classModel = model.subClasses.get(i);

            View view = getLayoutInflater().inflate(R.layout.subclass_layout, null);
            TextView disCount = (TextView) view.findViewById(R.id.discount);
            TextView priceText = (TextView) view.findViewById(R.id.price);
            TextView flightClass = (TextView) view.findViewById(R.id.flight_class);
            TextView quantity = (TextView) view.findViewById(R.id.quantity);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            TextView tgqText = (TextView) view.findViewById(R.id.tgq_text);
            View ruleView = view.findViewById(R.id.change_layout);
            View line = view.findViewById(R.id.middle_line);
            View classView = view.findViewById(R.id.class_layout);
            View bookingBtn = view.findViewById(R.id.booking_btn);
            View bottomLine = view.findViewById(R.id.bottom_line);

            final int index = i;
            // With several classes, tapping a class opens the rule dialog for it. With one class
            // the rules are already loaded inline, so the tap does nothing.
            classView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (size != 1) {
                        createDialog(classModel, model, index);
                    }
                }
            });

            // 折扣
            disCount.setText(StringUtils.getDiscountByLanguage(classModel.discount,
                    getApplicationContext()));
            // The adult price is truncated to whole units, so 1234.9 shows as 1234.
            int price = (int) classModel.adultPrice;
            // 在价前添加人民币符号:￥
            SpannableString ss = new SpannableString(getString(R.string.rmb) + price);
            //设置￥字号变小
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceText.setText(ss);
            // Shows the trimmed class name and the sub-class code joined by a backslash.
            flightClass.setText(classModel.flightClass.trim() + "\\" + classModel.subClass);
            // Ten or more seats show no count. Fewer show the number followed by a unit string; 3
            // seats show "3" plus that unit.
            if (classModel.quantity >= 10) {
                quantity.setText("");

            } else {
                quantity.setText(classModel.quantity + getString(R.string.zhang));
            }

            // The middle line turns green on the return leg when the discount is below discountRc,
            // and red when the price is at or below policyLowestPrice. Red is set later, so it
            // wins when both hold.
            if (isBackTrip && classModel.discount < discountRc) {
                // 设为绿色
                line.setBackgroundColor(getResources().getColor(R.color.green));
            }
            if (price <= policyLowestPrice) {
                // 设为红色
                line.setBackgroundColor(getResources().getColor(R.color.red));
            }
            // A single class shows its rule area and starts fetching the rules into the row at
            // once.
            if (size == 1) {
                ruleView.setVisibility(View.VISIBLE);
                getChangeRule(classModel, model, progressBar, tgqText);
            }
            // The last row loses its bottom border, and also its middle line unless it is the only
            // row.
            if (i == size - 1) {//最后一项隐藏底部边界线
                bottomLine.setVisibility(View.GONE);
                if (size != 1) {
                    line.setVisibility(View.GONE);
                }
            }

            // Copies the flight number, date and airports onto the class, so the booking check and
            // later pages have them without the parent flight.
            classModel.flight = model.flight;
            classModel.takeOffDate = model.takeOffDate;
            classModel.dPortCode = model.dPortCode;
            classModel.aPortCode = model.aPortCode;

            // The class rides on the button tag; onClick reads it back and passes it to
            // CanSellPriceTicket.
            bookingBtn.setTag(classModel);
            bookingBtn.setOnClickListener(this);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            subClassesView.addView(view, -1, -2);
        }
    }

    /**
     * 获取公司及政策
     */
    private void getPolicy() {
        // Fetches the corporate policy for the stored policy id and bypasses the request cache. On
        // success it copies the booking, RC and insurance flags into condition, stores the
        // response in the memory cache where searchFlights, getStopInfo and toNextPage read it,
        // and builds policyDesc; on failure it only hides the banner.
        CorpPolicyRequest request = new CorpPolicyRequest();
        request.isNeedCache = false;
        request.policyId = PreferencesKeeper.getUserPolicyId(getApplicationContext());

        UserBusinessHelper.getCorpPolicy(request, new ResponseCallback<CorpPolicyResponse>() {
            @Override
            public void onSuccess(CorpPolicyResponse response) {

                condition.isFltBooking = response.isFltBooking;
                condition.isNeedFltRC = response.isNeedFltRC;
                condition.insurancePolicy=response.insuranceRc;
                CacheManager.getInstance().putBeanToMemoryCache(CorpPolicyResponse.class.getName(),
                        response);

                policyDesc = response.policyName + "," + FlightHelper.createPolicyDesc(getApplicationContext(),
                        response);
                condition.policyDesc = policyDesc;
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                policyText.setVisibility(View.GONE);
            }
        });
    }

    // 查询航班
    public void searchFlights() {
        // The return leg of a round trip swaps the cities and searches on backDate; a single trip
        // always searches outbound. FlightWay is "S" for single and "D" for round trip, and the
        // airline and class filters stay empty.
        FlightSearchRequest request = new FlightSearchRequest();
        request.Airline = "";
        if (!condition.isSingleTrip && isBackTrip) {
            // 返回时使用返程条件
            request.DepartCity = condition.arriveCity.code;
            request.ArriveCity = condition.departCity.code;
            request.DepartDate = condition.backDate.format("YYYY-MM-DD");
        } else {
            request.DepartCity = condition.departCity.code;
            request.ArriveCity = condition.arriveCity.code;
            request.DepartDate = condition.departDate.format("YYYY-MM-DD");
        }
        request.ClassNo = "";
        if (condition.isSingleTrip) {
            request.FlightWay = "S";
        } else {
            request.FlightWay = "D";
        }

        FlightBussinessHelper.searchFlights(request, new ResponseCallback<FlightSearchResponse>() {
            @Override
            public void onSuccess(FlightSearchResponse response) {

                // An empty result shows the empty view at once and re-enables the date item so
                // another day can be picked.
                if (response.flights.size() == 0) {

                    showEmptyView(R.string.flight_empty_msg);
                    dateItem.setEnabled(true);
                } else {

                    removeLoadingFragment();

                    // Only flights that survive filterBackData go on. Those with at least one stop
                    // are collected by number and takeoff date so their stop cities can be fetched
                    // before the list is shown.
                    if (filterBackData(response.flights)) {
                        ArrayList<StopFlightInfo> getStopInfo=new ArrayList<>();

                        for (FlightListModel model:response.flights){

                            if (model.stopTimes>0){
                                StopFlightInfo info=new StopFlightInfo();
                                info.flightNo=model.flight;
                                info.takeOffDate=model.takeOffDate;

                                getStopInfo.add(info);
                            }
                        }

                        if (getStopInfo.size()!=0){

                            // getStopInfo fills and shows the list itself and re-enables the date
                            // item when its request succeeds.
                            getStopInfo(getStopInfo,response.flights);
                        }else {

                            FlightListFragment listFragment =
                                    (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
                            if (listFragment != null) {

                                // The list receives the policy that getPolicy cached along with
                                // the flights, and then the hidden fragment is shown.
                                listFragment.setPolicy((CorpPolicyResponse)
                                        CacheManager.getInstance().getResponseFromMemoryCache(CorpPolicyResponse.class.getName()));

                                listFragment.setData(response.flights);

                                getFragmentManager().beginTransaction()
                                        .show(listFragment)
                                        .commitAllowingStateLoss();
                            }
                            // 直到航班数据返回后再开启按钮
                            dateItem.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Failure replaces the loading spinner with a retryable error.
                showErrorView(code, errorMsg);
            }
        });
    }

    /**
     * Attaches each returned stop record to the flight with the same number; when several records
     * match one flight, the last one wins. It then shows the list the same way searchFlights does,
     * removes the loading view and re-enables the date item, while failure shows the retryable
     * error view.
     */
    private void getStopInfo(ArrayList<StopFlightInfo> stopInfo, final ArrayList<FlightListModel> flightListModels){

        GetStopInfoRequest getStopInfoRequest=new GetStopInfoRequest();
        getStopInfoRequest.flightStops=stopInfo;

        FlightBussinessHelper.getStopInfo(getStopInfoRequest, new ResponseCallback<GetStopInfoResponse>() {
            @Override
            public void onSuccess(GetStopInfoResponse response) {
                for (FlightListModel model : flightListModels) {
                    for (StopFlightInfo info : response.flightStops) {
                        if (model.flight.equals(info.flightNo)) {
                            model.stopFlightInfo = info;
                        }
                    }
                }

                FlightListFragment listFragment =
                        (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
                if (listFragment != null) {

                    listFragment.setPolicy((CorpPolicyResponse)
                            CacheManager.getInstance().getResponseFromMemoryCache(CorpPolicyResponse.class.getName()));

                    listFragment.setData(flightListModels);

                    getFragmentManager().beginTransaction()
                            .show(listFragment)
                            .commitAllowingStateLoss();
                }

                removeLoadingFragment();
                dateItem.setEnabled(true);
            }

            @Override
            public void onFailure(int code, String errorMsg) {

                showErrorView(code,errorMsg);
            }
        });
    }

    /**
     * 当时间为同一天，筛选航班的时间
     * @param data
     */
    private boolean filterBackData(ArrayList<FlightListModel> data) {

        // Filters data in place and returns whether anything is left; every false return has
        // already shown the empty view. For a same-day return, flights that take off at or before
        // the outbound arrival stored in FlightDataKeeper are dropped. Example: the outbound
        // arrives at 14:20, so return flights at 13:50 and 14:20 are removed and one at 15:10
        // stays.
        if (isBackTrip && condition.departDate.isSameDayAs(
                condition.backDate)) {
            // 同一天，过滤掉起飞时间不晚于去程到达时间的数据
            ArrayList<FlightListModel> flightRemoveModels = new ArrayList<FlightListModel>();

            String dADate = FlightDataKeeper.getInstance().departListData.arriveDate;
            String dAtime = FlightDataKeeper.getInstance().departListData.arriveTime;
            // Times arrive as HH:mm strings. Appending ":00" gives a time-only value, and adding
            // zero to every field leaves it unchanged.
            DateTime dArriveTime = new DateTime(dAtime + ":00");
            dArriveTime = dArriveTime.plus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Abort);

            // An arrival hour of "00" ends the check with the empty view, and so does any flight
            // whose takeoff date differs from the outbound arrival date.
            String seatString = dAtime.substring(0, 2);

            if (seatString.equals("00")) {
                showEmptyView(R.string.flight_empty_msg);
                return false;
            } else {
                for (FlightListModel flightList : data) {
                    DateTime aDepartTime = new DateTime(flightList.takeOffTime + ":00");

                    aDepartTime = aDepartTime.plus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Abort);

                    if (dADate.equals(flightList.takeOffDate)) {
                        if (aDepartTime.lteq(dArriveTime)) {
                            flightRemoveModels.add(flightList);
                        }
                    } else {
                        showEmptyView(R.string.flight_empty_msg);
                        return false;
                    }
                }
                // Removal waits until after the loop, because removing from a list while a
                // for-each loop walks it throws a ConcurrentModificationException.
                data.removeAll(flightRemoveModels);
            }
        }
        // This check also covers the outbound leg and different-day returns, where no filtering
        // happened.
        if (data.size() == 0) {
            showEmptyView(R.string.flight_empty_msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 加载失败,显示错误信息
     *
     * @param errorMsg 错误信息
     */
    private void showErrorView(int code,String errorMsg) {
        // An empty message falls back to the default text. The retry disables the date item again
        // and reruns loadData; nothing is shown when no loading fragment is found under the tag.
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.defalut_error_msg);
        }

        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {

            LoadingFragment mLoadingFragment = (LoadingFragment) fragment;
            // 重新加载页面
            mLoadingFragment.showErrorView(code,errorMsg, new Runnable() {

                @Override
                public void run() {
                    dateItem.setEnabled(false);
                    loadData();
                }
            },true);
        }
    }

    /**
     * 显示空信息
     *
     * @param emptyMsg
     */
    public void showEmptyView(int emptyMsg) {
        // The message appears inside the loading fragment, so nothing is shown when no fragment is
        // found under the tag.
        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {

            LoadingFragment mLoadingFragment = (LoadingFragment) fragment;

            mLoadingFragment.showEmptyView(getString(emptyMsg),true);
        }
    }

    /**
     * 退改规则
     * @param model
     * @param listModel
     * @param progressBar
     * @param changeText
     */
    private void getChangeRule(final FlightClassModel model,
                               final FlightListModel listModel,
                               final ProgressBar progressBar,
                               final TextView changeText) {

        // Rule text already cached on the class is shown at once. Otherwise the rules are fetched
        // and stored in changeRuleText only on success, so a failure is tried again the next time
        // the rows or the dialog are built.
        if(!StringUtils.isEmpty(model.changeRuleText)){

            progressBar.setVisibility(View.GONE);
            changeText.setVisibility(View.VISIBLE);
            changeText.setText(model.changeRuleText);
        }else{
            // 获取退改签规则信息
            GetAPIChangeRuleRequest request = new GetAPIChangeRuleRequest();
            request.guid = model.guid;
            request.fNo = listModel.flight;
            request.room = model.subClass;
            request.oTAType = model.OTAType;
            request.flightDate = listModel.takeOffDate;
            request.orgAirportCode = listModel.dPortCode;
            request.dstAirportCode = listModel.aPortCode;
            request.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());

            FlightBussinessHelper.getAPIChangeRule(request,
                    new ResponseCallback<GetAPIChangeRuleResponse>() {
                        @Override
                        public void onSuccess(GetAPIChangeRuleResponse response) {
                            StringBuilder sb = new StringBuilder();
                            String refund = response.rule.refund;
                            String cDate= response.rule.cDate;
                            String transfer=response.rule.transfer;
                            String result="";
                            // The combined branch needs refund to be non-null and longer than 16
                            // characters, and either refund equal to cDate or cDate equal to
                            // transfer; anything else goes to the labelled-fields branch.
                            if (refund != null && (refund.equals(cDate)||(cDate != null && cDate.equals(transfer)))&&refund.length()>16)
                            {
                                // 规则合并在同一段文字中，按关键字拆分
                                int r =refund.indexOf(getString(R.string.flight_rule_refund)) ;
                                int c =refund.indexOf(getString(R.string.flight_rule_change)) ;
                                int t =refund.indexOf(getString(R.string.flight_rule_transfer)) ;
                                // The combined split relies on the change keyword appearing before
                                // the refund keyword, and refund before transfer. When a keyword is
                                // missing or out of order, the whole text is kept as one line.
                                if (c < 0 || r < c || t < r) {
                                    c = r = t = 0;
                                }
                                // Example: with the change keyword at 2, refund at 10 and transfer
                                // at 20 in a 30-character text, the parts are 2–10, 10–20 and
                                // 20–30, and they are listed refund, change, transfer. Text before
                                // index 2 is dropped. After the reset to 0, the first two parts
                                // are empty and the whole text becomes the single transfer part.
                                String stringC=refund.substring(c,r);
                                String stringR=refund.substring(r,t);
                                String stringT=refund.substring(t,refund.length());
                                if (!StringUtils.isEmpty(stringR)){

                                    sb.append(stringR).append("\n");
                                }
                                if (!StringUtils.isEmpty(stringC)) {

                                    sb.append(stringC).append("\n");
                                }

                                if (!StringUtils.isEmpty(stringT)){

                                    sb.append(stringT).append("\n");
                                }

                                result=sb.toString();

                                // A split that yields no text shows the "none" string instead of
                                // an empty area.
                                if (StringUtils.isEmpty(result)){
                                    result=getString(R.string.none);
                                }

                            }else {
                                // Otherwise each non-empty field gets its own labelled line, in
                                // the order refund, postponement, endorsement; if all are empty
                                // the result is an empty string.
                                String string1 = response.rule.cDate;
                                String string2= response.rule.refund;
                                String string3 = response.rule.transfer;
                                StringBuilder builder = new StringBuilder();

                                if (!StringUtils.isEmpty(string2)) {

                                    builder.append(getString(R.string.flight_rule_refund) + ":").
                                            append(string2).append("\n");
                                }
                                if (!StringUtils.isEmpty(string1)) {

                                    builder.append(getString(R.string.flight_rule_postponed) + ":").
                                            append(string1).append("\n");
                                }
                                if (!StringUtils.isEmpty(string3)) {

                                    builder.append(getString(R.string.flight_rule_endorse) + ":").
                                            append(string3).append("\n");
                                }
                                result=builder.toString();
                            }

                            model.changeRuleText=result;
                            progressBar.setVisibility(View.GONE);

                            changeText.setVisibility(View.VISIBLE);
                            changeText.setText(result);
                        }

                        @Override
                        public void onFailure(int code, String errorMsg) {
                            progressBar.setVisibility(View.GONE);
                            changeText.setVisibility(View.VISIBLE);
                            // An empty error message falls back to the HttpErrorInfo parse-failure
                            // text; nothing is cached, so the next build retries.
                            String s =StringUtils.isEmpty(errorMsg)? HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE
                                    :errorMsg;
                            changeText.setText(s);
                        }
                    });

        }
    }

    /**
     * 显示舱位详细信息
     *
     * @param view 舱位
     */
    public void showDetailView(View view, final FlightListModel listModel,
                               final int policyLowestPrice, final int discountRc) {

        // 隐藏底部栏
        final FlightListFragment listFragment =
                (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
        // The list's bottom bar is hidden before the overlay appears; shrinkDetailView brings it
        // back when its animation ends.
        listFragment.hideBottomBar();

        detailLayout.setVisibility(View.VISIBLE);
        subClassesView.setVisibility(View.VISIBLE);

        // The overlay is filled before the animation starts, so the card grows with its final
        // content. Over 240 ms the card scales up from zero and fades in while the backdrop fades
        // in.
        setDetailData(listModel, policyLowestPrice, discountRc);

        // 放大显示
        ObjectAnimator alpha = ObjectAnimator.ofFloat(detailLayout, "alpha", 0.0F, 1.0F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(detailView, "scaleX", 0.0F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(detailView, "scaleY", 0.0F, 1.0F);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(detailView, "alpha", 0.0F, 1.0F);

        AnimatorSet scaleDown = new AnimatorSet();

        scaleDown.setDuration(240);
        scaleDown.setInterpolator(new AccelerateInterpolator());
        scaleDown.playTogether(alpha, scaleX, scaleY, alpha2);
        scaleDown.addListener(new AnimatorEndListener(){

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        scaleDown.start();
        // The flag is set at once rather than when the animation ends, so a back press during the
        // animation already closes the overlay.
        isDetailViewShow = true;
    }

    /**
     * 隐藏航班详细信息
     */
    protected void shrinkDetailView() {
        // Reverses showDetailView. The bottom bar comes back and the backdrop goes GONE only when
        // the animation ends, but the flag clears at once, so a back press during the animation
        // goes on to the filter or exit handling.
        final FlightListFragment listFragment =
                (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
        // 缩小显示
        ObjectAnimator alpha = ObjectAnimator.ofFloat(detailLayout, "alpha", 1.0F, 0.0F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(detailView, "scaleX", 1.0F, 0.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(detailView, "scaleY", 1.0F, 0.0F);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(detailView, "alpha", 1.0F, 0.0F);

        AnimatorSet scaleDown = new AnimatorSet();

        scaleDown.setDuration(240);
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.playTogether(alpha, scaleX, scaleY, alpha2);
        scaleDown.addListener(new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                listFragment.showBottomBar();

                detailLayout.setVisibility(View.GONE);
            }
        });
        scaleDown.start();
        isDetailViewShow = false;
    }

    /**
     * 下一步
     * 判断是否需要给出返程提示
     */
    protected void toNextStep(FlightClassModel model) {
        // A same-day return is checked against the stored outbound arrival: departing at or before
        // it is refused, departing within 30 minutes after it asks for confirmation, and anything
        // later goes on. Example: arrival at 14:20 gives a limit of 14:50, so a 14:10 return is
        // refused, 14:40 asks and 15:00 continues.
        if (isBackTrip && condition.departDate.isSameDayAs(
                condition.backDate)) {
            // 判断到达时间，给出提示
            String dAtime = FlightDataKeeper.getInstance().departListData.arriveTime;
            DateTime dArriveTime = new DateTime(dAtime + ":00");
            dArriveTime = dArriveTime.plus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Abort);

            // 返程到达时间的时间间隔为半小时
            DateTime plusTime = dArriveTime.plus(0, 0, 0, 0, 30, 0, 0, DateTime.DayOverflow.Abort);
            // The return takeoff is read from FlightDataKeeper.backListData, which must already
            // hold the chosen return flight.
            DateTime aDepartTime = new DateTime(FlightDataKeeper
                    .getInstance().backListData.takeOffTime + ":00");
            aDepartTime = aDepartTime.plus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Abort);

            if (aDepartTime.lteq(dArriveTime)) {
                // 返回航班时间在去程之前
                showErrorDialog(getString(R.string.tip_back_time_error));
                return;
            } else if (aDepartTime.lt(plusTime)) {
                // The confirmation text is formatted with the outbound arrival time, and
                // toNextPage runs only if the user confirms.
                String msg = String.format(getString(R.string.tip_back_time_close), dAtime);
                showConfirmDialog(msg,model);
            } else {
                toNextPage(model);
            }
        } else {
            toNextPage(model);
        }
    }

    private void showErrorDialog(String msg) {
        // A plain message dialog; no buttons are configured here.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(msg);
        builder.show();
    }

    private void toNextPage( FlightClassModel model) {

        // Saves the chosen class for the current leg in FlightDataKeeper, where later steps read
        // it.
        if (isBackTrip) {
            FlightDataKeeper.getInstance().backFlightClass = model;
        } else {
            FlightDataKeeper.getInstance().departFlightClass = model;
        }

        // A missing RC flag is treated as "F", which skips the policy check below.
        if (condition.isNeedFltRC ==null) {
            condition.isNeedFltRC = "F";
        }


        if (condition.isForPublic && condition.hasPolicy && !"F".equals(condition.isNeedFltRC)) {
            CorpPolicyResponse policy = (CorpPolicyResponse) CacheManager.getInstance().
                    getResponseFromMemoryCache(CorpPolicyResponse.class.getName());

            // The rule check uses the class, the lowest policy price, the cached policy and the
            // leg's date. A legal result passes null on; an illegal one is passed on with
            // condition's booking flag copied onto it.
            FlightPolicyRuleModel resultModel=FlightHelper.checkPolicyRule(model, condition.policyLowestPrice, policy, isBackTrip ?
                    condition.backDate : condition.departDate);

            if (resultModel.isLegal){
                FlightHelper.toNextPage(this, isBackTrip, condition,null);
            }else {
                resultModel.isFltBooking=condition.isFltBooking;
                FlightHelper.toNextPage(this, isBackTrip, condition, resultModel);
            }

        } else {
            FlightHelper.toNextPage(this, isBackTrip, condition,null);
        }

    }

    private void showConfirmDialog(String msg, final FlightClassModel model) {

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setText(msg);
        // The dialog's confirm listener runs toNextPage; declining does nothing.
        fragment.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
            @Override
            public void onConfirmed() {
                toNextPage(model);
            }
        });
        fragment.show(getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_layout:
                // Tapping the backdrop closes the overlay.
                shrinkDetailView();
                break;

            case R.id.booking_btn:
                // Without booking access, an error dialog names the flight-ticket product and the
                // sale check is skipped.
                boolean hasAccess = BusinessHelper.hasBookingAccess(this, 0);
                if (!hasAccess) {

                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(
                            String.format(
                                    getString(R.string.tip_self_no_access),
                                    getString(R.string.flight_ticket)));
                    dialog.show(getFragmentManager(), "");
                    break;
                }
                final FlightClassModel classModel = (FlightClassModel) v.getTag();
                CanSellPriceTicket(classModel);
                break;
        }
    }
    /**
     * Adds the picker hidden with slide animations, then shows it in a second commit. Picking
     * dates updates condition, closes the picker, resets the title and starts a new search;
     * tapping outside only closes it.
     */
    protected void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {

            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {

            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {

                condition.departDate = fromDate;
                // A single trip sets backDate one day after the new departure; a round trip takes
                // the end of the chosen range.
                if (condition.isSingleTrip) {
                    condition.backDate = fromDate.plusDays(1);
                } else {
                    condition.backDate = toDate;
                }
                hideDatePicker();
                //Toolbar上面的那个title设定
                setListTitle();
                //移除加载界面
                removeLoadingFragment();
                // 重新显示加载页面
                LoadingFragment loadingFragment = new LoadingFragment();
                loadingFragment.setLoadTask(new Runnable() {

                    @Override
                    public void run() {
                        loadData();
                    }
                });
                // The list is hidden and the new loading fragment is added over it in the list
                // container, not in the loading container that loadPage uses.
                FlightListFragment listFragment =
                        (FlightListFragment) getFragmentManager().findFragmentByTag("FlightListFragment");
                getFragmentManager()
                        .beginTransaction()
                        .hide(listFragment)
                        .add(R.id.flight_list_content_fragment, loadingFragment, "LoadingFragment")
                        .commitAllowingStateLoss();
            }
        });

        // The picker opens in single or range mode and starts on the current dates.
        datePicker.setSingleChoice(condition.isSingleTrip);
        datePicker.setSelectedDate(condition.departDate, condition.backDate);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0, 0,
                        R.animator.slide_out_bottom)
                .add(R.id.date_picker_layout, datePicker, "DatePickerFragment")
                .hide(datePicker)
                .commit();

        getFragmentManager().beginTransaction()
                .show(datePicker)
                .commit();

    }

    public void hideDatePicker() {
        DatePickerFragment fragment =
                (DatePickerFragment) getFragmentManager().findFragmentByTag("DatePickerFragment");

        // The picker is removed so a later open adds a single fresh one.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Builds a rule dialog around the same progress bar and text views that getChangeRule fills.
     * The dialog opens with a spinner and updates when the rules arrive, or shows them at once
     * when the class has cached text. Each button callback only dismisses the dialog.
     */
    public void createDialog(FlightClassModel model, FlightListModel listModel, int i){

        View view=LayoutInflater.from(this).inflate(R.layout.flight_rule_dialog,null,false);
        ProgressBar dialogProgressBar = (ProgressBar) view.findViewById(R.id.dialog_progress_bar);
        TextView dialogTgqText=(TextView) view.findViewById(R.id.dialog_tgq_text);
        getChangeRule(model,listModel,dialogProgressBar,dialogTgqText);

        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.customView(view,false);
        builder.title(R.string.flight_rule);
        builder.positiveText(R.string.ok);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                dialog.dismiss();
            }
        });

        builder.show();

    }

    public void showSelectTravelTypeFragment(final FlightClassModel classModel) {

        // The outbound leg asks for the travel type first; the return leg skips the question and
        // keeps whatever travel type condition already holds.
        if (!isBackTrip) {
            SelectTravelTypeFragment selectTravelTypeFragment = new SelectTravelTypeFragment();

            selectTravelTypeFragment.setSelfPolicyDesc(policyDesc);
            // 点击切换行程类型
            selectTravelTypeFragment.setOnConfirmedListener(new SelectTravelTypeFragment.OnConfirmedListener() {
                @Override
                public void onConfirmed(int type) {
                    switch (type) {
                        case 11:
                            // 因公、私差
                            condition.isForPublic = true;
                            condition.isForSelf = true;

                            // hasPolicy is true only when a non-zero policy id is stored.
                            condition.hasPolicy = PreferencesKeeper.getUserPolicyId(getApplicationContext()) == 0 ? false : true;
                            toNextStep(classModel);
                            break;

                        case 22:
                            // 因公、他差
                            condition.isForPublic = true;
                            condition.isForSelf = false;
                            // 开启添加同事页面
                            GuestKeeper.getInstance().guests.clear();

                            Intent intent = new Intent(getApplicationContext(), SelectPolicyActivity.class);
                            intent.putExtra("businessType", 0);
                            intent.putExtra("condition", condition);
                            intent.putExtra("classModel",classModel);
                            intent.putExtra("isBackTrip", isBackTrip);
                            startActivity(intent);
                            break;
                        case 33:
                            // 因私
                            GuestKeeper.getInstance().guests.clear();
                            condition.hasPolicy = false;
                            condition.isForPublic = false;
                            toNextStep(classModel);
                            break;

                        default:
                            break;
                    }
                    selectTravelTypeFragment.dismissAllowingStateLoss();
                }
            });

            selectTravelTypeFragment.show(getSupportFragmentManager(), "");
        } else {
            toNextStep(classModel);
        }
    }

    //点击预订，先检查是否可售
    public void CanSellPriceTicket(final FlightClassModel classModel) {

        // Blocks the screen with a non-cancelable progress dialog while asking whether the class
        // can still be sold. The airport field joins the two codes, so PEK and SHA become
        // "PEKSHA".
        final ProgressDialog progressDialog = new ProgressDialog();

        progressDialog.setInfo(getString(R.string.flight_get));
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "");

        CanSellPriceTicketRequest request = new CanSellPriceTicketRequest();
        request.miutripGuid = classModel.miutripguid;
        request.flight=classModel.flight;
        request.subClass=classModel.subClass;
        request.airport=classModel.dPortCode+classModel.aPortCode;
        request.departDate= classModel.takeOffDate;

        FlightBussinessHelper.canSellPriceTicket(request, new ResponseCallback<CanSellPriceTicketResponse>() {
            @Override
            public void onSuccess(CanSellPriceTicketResponse response) {

                progressDialog.dismissAllowingStateLoss();

                // The flow goes on to the travel-type choice only when comparePrice is true and
                // both noBook and lowPrice are false. lowPrice alone shows error2, and any other
                // combination shows error1.
                if (response.data.comparePrice && !response.data.noBook) {

                    if (response.data.lowPrice){

                              showErrorDialog(getString(R.string.flight_error2));
                    }else{
                        //正常提交
                        showSelectTravelTypeFragment(classModel);
                    }
                } else {

                    // 禁止预订
                    showErrorDialog(getString(R.string.flight_error1));
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {

                // Failure dismisses the progress dialog and shows the server message, or a generic
                // one when that message is empty.
                progressDialog.dismiss();
                if (!StringUtils.isEmpty(errorMsg)) {
                    showErrorDialog(errorMsg);
                } else {
                    showErrorDialog(getString(R.string.flight_error));
                }
            }
        });
    }
}
