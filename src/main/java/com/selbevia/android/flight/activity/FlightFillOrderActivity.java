/*
 * Builds and submits the flight order form: it shows the chosen depart and back flight cards, the
 * passengers held in GuestKeeper, the contacts, delivery, insurance, the boarding-check service
 * and the cost-center approval leader, then sends a SaveOnlineOrderRequest. Data loads as a chain
 * started by the LoadingFragment task: loadData, getContact, GetDeliveryType, getCostCenter,
 * getInsurance, each starting the next only on success, and a failure turns the overlay into an
 * error view whose retry restarts at loadData. The GuestKeeper and FlightDataKeeper singletons
 * hold the shared state (guests, chosen flight classes, policy reasons), and setTotalPrice is
 * rerun after any change to count, insurance, boarding or delivery. Submitting runs checkValue,
 * then submitOrder, which runs isDataValid; a server code 506 leads to a confirm dialog that
 * resubmits with CheckPers set.
 */
package com.selbevia.android.flight.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.elrenor.zdepthshadowlayout.ZDepthShadowLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ContactAdapter;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.CostCenterModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.GetInsuranceModel;
import com.selbevia.android.business.account.GetInsuranceRequest;
import com.selbevia.android.business.account.GetInsuranceResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.business.flight.CorpAddressModel;
import com.selbevia.android.business.flight.DeliveryModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightContactModel;
import com.selbevia.android.business.flight.FlightCostCenterItem;
import com.selbevia.android.business.flight.FlightDeliveryModel;
import com.selbevia.android.business.flight.FlightFirstRoute;
import com.selbevia.android.business.flight.FlightInsurance;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.business.flight.FlightPassenger;
import com.selbevia.android.business.flight.GetDeliveryTypesRequest;
import com.selbevia.android.business.flight.GetDeliveryTypesResponse;
import com.selbevia.android.business.flight.GetInsuranceConfigResponse;
import com.selbevia.android.business.flight.SaveOnlineOrderRequest;
import com.selbevia.android.business.flight.SaveOnlineOrderResponse;
import com.selbevia.android.business.flight.ZQAddressModel;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.enumtype.BusinessEnum;
import com.selbevia.android.flight.fragment.BoardingExxplainFragment;
import com.selbevia.android.flight.fragment.DeliveryAddressFragment;
import com.selbevia.android.flight.fragment.InsuranceInfoFragment;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.ModifyPassengerFragment;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.LogUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.DurationLineView;
import com.selbevia.android.widget.ObserveScrollView;
import com.selbevia.android.widget.RadioButton;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the click handler for every tappable row, the item listener for the six policy-reason
 * spinners, the checked listener for the insurance product switches, and the scroll listener that
 * fades the toolbar in.
 */
public class FlightFillOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, ObserveScrollView.OnScrollYChangedListener {
    public static final String TAG = "FlightFillOrderActivity";

    /**
     * Return-leg policy block; shown only for a public round trip whose back policy rule is
     * present.
     */
    LinearLayout mLayoutBackFlightPolicyLayout;

    /**
     * Depart-leg policy block; hidden when the depart policy rule is null or the trip is not a
     * public trip with a policy.
     */
    LinearLayout mLayoutFlightPolicyLayout;

    /**
     * Wall-clock time in milliseconds captured in addFlightData and compared with myTakeOffTime to
     * decide whether the boarding switch stays enabled.
     */
    long nowTime;

    /**
     * Policy rule for the return leg, read from the "data" extra when isBackTrip is set;
     * checkValue and the back spinners read it.
     */
    FlightPolicyRuleModel backData;

    LinearLayout mLayoutTitlebarLayotu;

    /**
     * Full-screen overlay added in onCreate; its load task starts the request chain and it is
     * removed in getInsurance once all loads have succeeded.
     */
    LoadingFragment loadingFragment;

    ContactAdapter contactAdapter;

    OnConfirmedListener mOnConfirmedListener;

    /**
     * Sent to the passenger picker as the "orderType" extra, and onActivityResult refreshes the
     * passengers only when the picker's result code equals this same value.
     */
    private static final int orderType = 777;

    /**
     * Codes kept in mFourtyInsuraceCanBuyCount by addInsurance: one 40-priced product allowing one
     * copy, one allowing two copies, or two such products merged into a one-or-two copy switch.
     */
    private static final int FOURTY_INSURANCE_ONLY_ONE = 1;
    private static final int FOURTY_INSURANCE_ONLY_TWO = 2;
    private static final int FOURTY_INSURANCE_ONE_OR_TWO = 3;

    /**
     * Stays 0 until addInsurance meets a product priced 40.
     */
    private int mFourtyInsuraceCanBuyCount = 0;
    /**
     * Set true at the start of addInsurance and cleared when the product list holds a zero-priced
     * entry; while true the first product is preselected and checkValue refuses an order with no
     * insurance copies.
     */
    private boolean mIsMustBuyInsurance = false;

    /**
     * Whole days between the depart and back dates, computed in setViewData for round trips.
     */
    long day;

    /*
     * 支付方式 0:自己支付 1:公司支付
     */
    private static final int PAY_BY_SELF = 0;
    /**
     * Pay choice for companies with sourceFlag 1: a tap on pay_now or pay_corp sets it,
     * submitOrder maps it to "01" or "04", and the result screen receives it as "payType".
     */
    private static final int PAY_BY_CORP = 1;
    int payType;

    EditText travelRemark;

    /**
     * Regular (company) delivery address chosen in the address fragment; submitOrder reads it when
     * isRegular is set.
     */
    CorpAddressModel deliveryAddressModel;

    /**
     * Common delivery address chosen when the choice is neither regular nor self-pickup.
     */
    CommonDeliveryAddressModel commonDeliveryAddress;

    EditText additional;

    /**
     * Delivery way code from the address fragment, sent as DeliverType.
     */
    int deliveryType;

    /**
     * Non-null once a delivery option is chosen; setTotalPrice adds deliverPrice only while it is
     * set, and setDelivery clears it when the switch goes off.
     */
    DeliveryModel deliveryTypeModel;

    FlightSearchConditionsModel condition;

    GetCorpCostResponse costResponse;

    UserInfoResponse userInfo;

    /**
     * Take-off time in epoch milliseconds, parsed from the search depart date plus the listed
     * take-off time.
     */
    long myTakeOffTime;

    FlightListModel myModel;

    /**
     * Insurance total in whole currency units, recomputed by setInsurancePrice.
     */
    int insurancePrice = 0;

    /**
     * Delivery fee per leg: setTotalPrice adds it once for a single trip and twice for a round
     * trip.
     */
    double deliverPrice;

    /**
     * Depart-leg policy rule: for round trips it comes from the "singleData" extra, for one-way
     * trips it is replaced by the "data" extra.
     */
    FlightPolicyRuleModel data;

    /**
     * True until the first addFlightData call has set the boarding switch, so only the first card
     * drawn (the depart leg) decides boarding availability.
     */
    boolean isNoBack = true;

    TextView serveTitle;

    TextView insuanctMust;

    TextView servePrice;

    /**
     * Source of truth for the delivery switch; its listener flips this flag rather than reading
     * the reported state.
     */
    boolean isDeliverySwitchOn = false;

    boolean isBoardingSwitchOn = false;

    /**
     * Boarding-check charge added to the total: the passenger count when the switch is on, 0 when
     * off.
     */
    int boardingAmount;

    SwitchCompat boardingSwitch;

    LinearLayout delivery;

    TextView delType;

    View deliveryLine;

    TextView travelTitle;

    ObserveScrollView mScrollView;

    RelativeLayout mDeliveryAddressLayout;

    TextView mDeliveryAddress;

    TextView deliveryReceiver;

    TextView deliveryMobile;

    MenuItem doneItem;

    MenuItem searchItem;

    Toolbar mToolbar;

    LinearLayout linkmanLayout;

    LinearLayout linkmanLayoutBtn;

    ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();

    LinearLayout passengerList;

    /**
     * Set from the address fragment; together with isSelfTake it picks which of the three address
     * models is shown and sent.
     */
    boolean isRegular = false;

    boolean isSelfTake = false;

    LinearLayout backCardView;

    TextView bottomView;

    /**
     * True only when a cached CorpPolicyResponse exists with insuranceRc equal to "T", ignoring
     * case.
     */
    boolean hasInsurance = false;

    /**
     * True once a delivery option has been chosen; it switches on the delivery checks in
     * isDataValid and the filled delivery block in submitOrder.
     */
    boolean isNeedReimbursement = false;

    /**
     * Cost-center items of the first cost center returned for the company; null until
     * getCostCenter has finished, which gates default cost centers and the leader list.
     */
    ArrayList<CostCenterSelectItem> itemModel;

    View departFlightInfo;

    /**
     * These four flags record which overlay fragment is open; onBackPressed checks them in a fixed
     * order to close the top one first.
     */
    boolean isAddressListFragmentShown = false;

    boolean isInsuranceInfoActivity = false;

    boolean isShowModifyDown = false;

    boolean isBackTrip;

    LinearLayout mLayoutFlightInsurance;

    LinearLayout mLayoutLeader;

    ZDepthShadowLayout mLayoutLeaderLayout;

    boolean isBoardingExplainFragmentShow = false;

    GetDeliveryTypesResponse deliveryResponse;

    View line;

    GetInsuranceConfigResponse mResponse;

    View boardingCardView;

    TextView boardingExplain;

    String flightClass = "";

    /**
     * Becomes true after the server answers 506; submitOrder then sends checkPers 0 instead of 1
     * on the confirmed resubmission.
     */
    boolean CheckPers = false;

    /**
     * True only when the user's boardingCheck is 1; addFlightData disables the boarding switch
     * otherwise.
     */
    boolean isCanEnabled = false;

    TextView boardingPrice;

    /**
     * Copy of GuestKeeper.isLegal taken before the guest list is cleared, written back by
     * setPassenger.
     */
    boolean isLegal;

    /**
     * Routes taps by view id; passenger rows, cost-center rows and contact delete buttons carry
     * their list index as a tag, set when addPassenger or addContacsItemView built them.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                int pos = (Integer) v.getTag();
                toModifyPassengerPage(pos);
                break;

            case R.id.trash:
                int pos1 = (Integer) v.getTag();
                // Removes the guest from the shared list and rebuilds every row so the indexes in
                // the remaining tags match the list again; public trips unwire this button, so it
                // acts only on private trips.
                GuestKeeper.getInstance().guests.remove(pos1);
                addPassenger();
                break;

            case R.id.delivery_layout:
                addAddressListFragment();
                break;

            case R.id.travel_goal_view:
                showTravelGoalDialog();
                break;

            case R.id.edit_btn:
                showSelectPassengerFragment();
                break;

            case R.id.insurance_info:
                insuranceInfo();
                break;

            case R.id.boarding_explain:
                showBoardingExplainFragment();
                break;

            case R.id.contactor_layout:
                contactListPage();
                break;

            case R.id.edit_btn2:
                contactListPage();
                break;

            case R.id.pay_now:
                // The pay choice is only recorded here; nothing is redrawn.
                payType = PAY_BY_SELF;
                break;

            case R.id.pay_corp:
                payType = PAY_BY_CORP;
                break;

            case R.id.submit_btn:
                // checkValue covers policy reasons, cost centers, approval and insurance;
                // submitOrder then runs isDataValid for passengers, contacts, delivery and trip
                // purpose, so both must pass before a request is sent.
                if (checkValue()) {
                    GuestKeeper guestKeeper = GuestKeeper.getInstance();
                    guestKeeper.isLegal = false;
                    submitOrder();
                }

                break;

            case R.id.linkman_item_layout:
                contactListPage();
                break;

            case R.id.delete_linkman:
                int pose = (Integer) v.getTag();
                // Removes the contact and rebuilds the list; with one contact left its delete
                // button is unwired, so the list cannot be emptied here.
                contacts.remove(pose);
                addContacsItemView();
                break;

            case R.id.cost_center_layout:
                int p = (Integer) v.getTag();
                showCostCenterDialog(p);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Maps scroll distance to toolbar alpha over the header height minus the toolbar height;
        // for example, a 400 px range at scrollY 100 gives rate 0.25 and alpha 63, past the range
        // it is fully opaque and at or above the top it is transparent.
        int height = getResources().getDimensionPixelOffset(R.dimen.flight_background) - mToolbar.getHeight();
        float rate = (float) scrollY / height;
        if (rate > 1) {
            mToolbar.getBackground().setAlpha(255);
        } else if (rate <= 0) {
            mToolbar.getBackground().setAlpha(0);
        } else {
            mToolbar.getBackground().setAlpha((int) (255 * rate));
        }

    }

    /**
     * Shows the delivery-type row when the switch is on; turning it off hides every delivery view
     * and clears deliveryTypeModel and isNeedReimbursement so neither the total nor the submitted
     * request keep a delivery.
     */
    public void setDelivery() {

        if (isDeliverySwitchOn) {

            delivery.setVisibility(View.VISIBLE);
            deliveryLine.setVisibility(View.VISIBLE);
            delType.setText(null);
        } else {
            delivery.setVisibility(View.GONE);
            deliveryLine.setVisibility(View.GONE);
            deliveryReceiver.setVisibility(View.GONE);
            deliveryMobile.setVisibility(View.GONE);
            mDeliveryAddressLayout.setVisibility(View.GONE);
            isNeedReimbursement = false;
            deliveryTypeModel = null;
        }
    }

    /**
     * Wires the whole form only when cached user info exists; the order matters because later
     * steps read condition, userInfo and the passenger list set up earlier in this method.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.flight_fillorder_fragment);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar starts transparent; onScrollChanged raises its alpha as the page scrolls.
        mToolbar.getBackground().setAlpha(0);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.fill_order));

        mScrollView = (ObserveScrollView) findViewById(R.id.flight_fill_order_scrollView);
        mScrollView.setOnScrollYChangedListener(this);

        if (mScrollView.getY() == 2.1314929E09F) {

        }

        // Cached login data; its corpID feeds the load chain and its flags decide pay type,
        // boarding service and the sole passenger.
        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());

        if (userInfo != null) {

            mLayoutFlightInsurance = (LinearLayout) findViewById(R.id.flight_insurance_list);

            mTvPolicyTitle = (TextView) findViewById(R.id.policy_title);

            mLayoutFlightPolicyLayout = (LinearLayout) findViewById(R.id.flight_policy_layout);

            mLayoutBackFlightPolicyLayout = (LinearLayout) findViewById(R.id.flight_back_policy_layout);

            //2. Setup Title Banner
            DurationLineView durationLineView = (DurationLineView) findViewById(R.id.durationLineView);
            durationLineView.setColor(getResources().getColor(R.color.white));

            ImageView insuranceInfo = (ImageView) findViewById(R.id.insurance_info);
            insuranceInfo.setOnClickListener(this);

            serveTitle = (TextView) findViewById(R.id.serve_title);
            servePrice = (TextView) findViewById(R.id.serve_price);

            travelGoalView = (TextView) findViewById(R.id.travel_goal_view);
            travelGoalView.setOnClickListener(this);
            travelGoalView.setText(R.string.flight_trip_purpose);
            travelRemark = (EditText) findViewById(R.id.travel_remark);

            //4. Loading Fragment
            loadingFragment = new LoadingFragment();
            // The overlay covers layout_container with its own background until the chain
            // completes; its load task is the same loadData call used as the retry action in
            // showErrorView.
            loadingFragment.setHasBackground(true);
            loadingFragment.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.flight_loading_background)));
            loadingFragment.setLoadTask(new Runnable() {
                public void run() {
                    loadData(FlightFillOrderActivity.this.userInfo.corpID);
                }
            });
            getFragmentManager().beginTransaction().add(R.id.layout_container, loadingFragment, "LoadingFragment")
                    .commitAllowingStateLoss();

            //5. FlightInfo
            departFlightInfo = findViewById(R.id.depart_flight_info);
            // The back flight card; the depart card is drawn into departFlightInfo and the back
            // card into backCardView by setViewData.
            View backFlightInfo = findViewById(R.id.back_flight_info);
            findViewById(R.id.flight_info);
            backCardView = (LinearLayout) findViewById(R.id.back_card_view);

            //Setup Backflight Info
            DurationLineView backDurationLineView = (DurationLineView) backFlightInfo
                    .findViewById(R.id.durationLineView);
            backDurationLineView.setColor(getResources().getColor(R.color.white));
            TextView title = (TextView) backFlightInfo.findViewById(R.id.trip_title);

            title.setFocusableInTouchMode(true);
            title.requestFocus();
            title.setText(R.string.back_trip);

            //6. Setup Delivery SwitchPic
            final SwitchCompat deliveryPic = (SwitchCompat) findViewById(R.id.delivery_switch_pic);
            // The flag, not the reported state, decides the toggle; setChecked is given the state
            // the switch already has, so it does not fire this listener again, then the delivery
            // views and total are refreshed.
            deliveryPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (isDeliverySwitchOn) {
                        // Dropping the fee when switching off keeps a later setTotalPrice from
                        // adding a stale delivery charge.
                        deliverPrice = 0.0;
                        deliveryPic.setChecked(false);
                    } else {
                        deliveryPic.setChecked(true);
                    }

                    isDeliverySwitchOn = !isDeliverySwitchOn;

                    setDelivery();

                    setTotalPrice();
                }
            });

            //7. Get Flight Condition
            condition = (FlightSearchConditionsModel) getIntent().getParcelableExtra("condition");

            //8. Get Delivery AddressLayout
            RelativeLayout deliveryLayout = (RelativeLayout) findViewById(R.id.delivery_layout);
            // Opens the delivery address fragment through onClick.
            deliveryLayout.setOnClickListener(this);


            delivery = (LinearLayout) findViewById(R.id.delivery);
            delivery.setOnClickListener(this);

            deliveryLine = findViewById(R.id.delivery_line);
            delType = (TextView) findViewById(R.id.delivery_type);
            travelTitle = (TextView) findViewById(R.id.travel_title);
            travelTitle.setText(getString(R.string.trip_purpose));
            mDeliveryAddress = (TextView) findViewById(R.id.delivery_address);
            mDeliveryAddressLayout = (RelativeLayout) findViewById(R.id.delivery_address_layout);

            deliveryReceiver = (TextView) findViewById(R.id.delivery_receiver);
            deliveryMobile = (TextView) findViewById(R.id.delivery_mobile);
            mTotalPrice = (TextView) findViewById(R.id.total_price);
            View modifyBtn = findViewById(R.id.edit_btn);
            modifyBtn.setOnClickListener(this);

            //Add Passenger
            passengerList = (LinearLayout) findViewById(R.id.passenger_list);



            mLayoutLeader = (LinearLayout) findViewById(R.id.cost_center_leader_layout);
            mLayoutLeaderLayout = (ZDepthShadowLayout) findViewById(R.id.cost_center_leader_layout1);
            // The approval leader card is only used on public trips; addCostLeader may show it
            // again for those.
            if (!condition.isForPublic) {
                mLayoutLeaderLayout.setVisibility(View.GONE);
            }

            View payTypeView = findViewById(R.id.card_pay_type);
            TextView payTypeBySelf = (TextView) findViewById(R.id.pay_now);
            payTypeBySelf.setOnClickListener(this);

            TextView payTypeByCorp = (TextView) findViewById(R.id.pay_corp);
            payTypeByCorp.setOnClickListener(this);

            View payLine = findViewById(R.id.pay_line);
            linkmanLayoutBtn = (LinearLayout) findViewById(R.id.edit_btn2);
            linkmanLayoutBtn.setOnClickListener(this);
            linkmanLayout = (LinearLayout) findViewById(R.id.contactor_layout);
            View submitBtn = findViewById(R.id.submit_btn);
            submitBtn.setOnClickListener(this);
            insuanctMust = (TextView) findViewById(R.id.must_buy_tip);
            insurance_label = (TextView) findViewById(R.id.flight_insurance_label);
            insurance_view = (ZDepthShadowLayout) findViewById(R.id.insurance_view);
            additional = (EditText) findViewById(R.id.additional_edit);

            // Must run before addContact, which adds the user to the adapter created here.
            initAdapter();

            // Puts the logged-in user as the first contact when a mobile number is known;
            // checkInsurance then reads the cached policy before insurance_view's visibility is
            // decided further down.
            addContact(userInfo);
            checkInsurance();

            addContacsItemView();

            // Three booking modes: public for self makes the user the only passenger with no edit
            // button; public for others lists the GuestKeeper guests without an edit button;
            // private trips list them with an edit button to pick passengers.
            if (condition.isForPublic && condition.isForSelf) {

                // isLegal is saved before the guest list is cleared and setPassenger resets the
                // keeper, and setPassenger writes it back afterwards.
                isLegal = GuestKeeper.getInstance().isLegal;
                GuestKeeper.getInstance().guests.clear();
                setPassenger(userInfo);
                modifyBtn.setVisibility(View.GONE);

                getLayoutInflater().inflate(R.layout.passenger_item, null).findViewById(R.id.trash);

            } else if (condition.isForPublic) {
                addPassenger();
                modifyBtn.setVisibility(View.GONE);
            } else {
                addPassenger();
                modifyBtn.setVisibility(View.VISIBLE);
            }

            // Pay-type choice appears only for sourceFlag 1; the company option is hidden unless
            // canUserCorpPay is 0.
            if (userInfo.sourceFlag == 1) {
                payTypeView.setVisibility(View.VISIBLE);
                if (userInfo.canUserCorpPay != 0) {
                    payTypeByCorp.setVisibility(View.GONE);
                    payLine.setVisibility(View.GONE);
                }
            }

            // The insurance card is shown here when insurance is allowed, the trip is private or
            // the executor has no policy; addInsurance later hides it again if no products remain.
            if (hasInsurance || !condition.isForPublic || GuestKeeper.getInstance().executor.policyId == 0) {
                insurance_view.setVisibility(View.VISIBLE);
            }

            boardingTitle = (TextView) findViewById(R.id.boarding_title);
            boardingCardView = findViewById(R.id.boardingCard_view);
            boardingPrice = (TextView) findViewById(R.id.boarding_price);
            boardingSwitch = (SwitchCompat) findViewById(R.id.boarding_switch);
            boardingExplain = (TextView) findViewById(R.id.boarding_explain);
            boardingExplain.setOnClickListener(this);

            // Builds the boarding price label "￥1.0/" plus the per-person text: index 4 is the "/"
            // because "￥1.0" is four characters, so the color span covers "/..." and the size
            // spans shrink "￥" and the per-person tail.
            SpannableStringBuilder myStyle = new SpannableStringBuilder("￥1.0" + "/" + getString(R.string.flight_people));
            myStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_day)), 4, myStyle.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableString ss = new SpannableString(myStyle);
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String s = "￥1.0" + "/" + getString(R.string.flight_people);
            int index = s.lastIndexOf("/");
            SpannableString sss = new SpannableString(ss);
            sss.setSpan(new AbsoluteSizeSpan(12, true), index, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            boardingPrice.setText(sss);

            // With boarding enabled for the user the switch follows the same flag-driven toggle as
            // the delivery switch and recomputes boardingAmount; otherwise the whole card is
            // hidden.
            if (userInfo.boardingCheck == 1) {
                isCanEnabled = true;
                boardingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        if (isBoardingSwitchOn) {
                            boardingSwitch.setChecked(false);
                        } else {
                            boardingSwitch.setChecked(true);
                        }
                        isBoardingSwitchOn = !isBoardingSwitchOn;

                        setBoardingResult();
                    }
                });
            } else {
                boardingCardView.setVisibility(View.GONE);
                isCanEnabled = false;
            }

            // Whether a return leg is being booked; it decides which extra holds each leg's policy
            // rule.
            isBackTrip = (Boolean) getIntent().getSerializableExtra("isBackTrip");
            data = (FlightPolicyRuleModel) getIntent().getSerializableExtra("singleData");


            // Policy reasons are asked only for public trips with a policy; each leg's block is
            // hidden when its rule is null, and the shared title is hidden when no rule is
            // present.
            if (condition.isForPublic && condition.hasPolicy) {
                if (isBackTrip) {
                    mLayoutBackFlightPolicyLayout.setVisibility(View.VISIBLE);
                    backData = (FlightPolicyRuleModel) getIntent().getSerializableExtra("data");
                    if (backData != null) {
                        backFlightPolicy(backData);
                    } else {
                        mLayoutBackFlightPolicyLayout.setVisibility(View.GONE);
                    }
                    if (data != null) {
                        flightPolicy(data);
                    } else {
                        mLayoutFlightPolicyLayout.setVisibility(View.GONE);
                    }

                    if (data == null && backData == null) {
                        mTvPolicyTitle.setVisibility(View.GONE);
                    }
                } else {
                    mLayoutBackFlightPolicyLayout.setVisibility(View.GONE);
                    data = (FlightPolicyRuleModel) getIntent().getSerializableExtra("data");
                    if (data == null) {
                        mLayoutFlightPolicyLayout.setVisibility(View.GONE);

                        mTvPolicyTitle.setVisibility(View.GONE);
                    } else {

                        flightPolicy(data);
                    }
                }
            } else {
                mLayoutFlightPolicyLayout.setVisibility(View.GONE);
                mLayoutBackFlightPolicyLayout.setVisibility(View.GONE);

                mTvPolicyTitle.setVisibility(View.GONE);
            }


            // setViewData needs passengers, filled by addPassenger in each branch above, to print
            // the service-fee count; the insurance and total prices are then computed for the
            // initial state.
            setViewData();

            setInsurancePrice();

            setTotalPrice();

        }
    }

    TextView mTvPolicyTitle;



    /**
     * Decides whether approval is required, then lists one radio row per distinct cost-center head
     * among passengers with a cost center; tapping a row makes it the only selected leader,
     * records its costId for the request and rebuilds the list.
     */
    public void addCostLeader(final ArrayList<PersonModel> passengerList) {

        mLayoutLeader.removeAllViews();
        boolean isOnlyApprovalRules = false;
        // Any passenger with approvalType 1 requires approval at once; otherwise the flag ends
        // true only when the loop ran over a non-empty list without meeting type 1.
        for (int i = 0; i <= passengerList.size() - 1; i++) {
            if (passengerList.get(i).approvalType == 1) {
                mLayoutLeaderLayout.setVisibility(View.VISIBLE);
                isApproval = true;
                isOnlyApprovalRules = false;
                break;
            } else {
                isOnlyApprovalRules = true;
            }

        }
        // With no type-1 passenger, a type-2 passenger requires approval only when a policy rule
        // exists for the booked legs and the search carries a policy; the first type-2 passenger
        // ends the scan.
        if (isOnlyApprovalRules) {
            for (int i = 0; i <= passengerList.size() - 1; i++) {
                if (passengerList.get(i).approvalType == 2) {

                    if (((isBackTrip && data == null && backData == null) || !isBackTrip && data == null)) {
                        isApproval = false;
                        mLayoutLeaderLayout.setVisibility(View.GONE);
                    }

                    if ((isBackTrip && (data != null || backData != null)) || (!isBackTrip && data != null)) {

                        if (condition.hasPolicy) {
                            isApproval = true;
                            mLayoutLeaderLayout.setVisibility(View.VISIBLE);
                            break;
                        }else{
                            isApproval=false;
                        }
                    }

                    break;
                }
            }

        }

        // Only passengers who already chose a cost center can supply a leader row.
        ArrayList<PersonModel> passengerCostList = new ArrayList<>();
        for (int m = 0; m < passengerList.size(); m++) {

            if (passengerList.get(m).costCenter != null) {
                passengerCostList.add(passengerList.get(m));
            }

        }

        // The card shows only when approval is required and at least one leader row exists.
        if (passengerCostList.size() == 0 || !isApproval) {
            mLayoutLeaderLayout.setVisibility(View.GONE);
        } else {
            mLayoutLeaderLayout.setVisibility(View.VISIBLE);
        }

        // Refreshes each passenger's cost-center head and id from the current itemModel entry with
        // the same display text, so the rows and mIntApprovalCostID use current data.
        for (int i = 0; i < passengerCostList.size(); i++) {
            for (int j = 0; j < itemModel.size(); j++) {
                if (passengerCostList.get(i).costCenter != null) {
                    if (passengerCostList.get(i).costCenter.itemText.equals(itemModel.get(j).itemText)) {
                        passengerCostList.get(i).costCenter.costHeads = itemModel.get(j).costHeads;
                        passengerCostList.get(i).costId = itemModel.get(j).id;
                    }
                }
            }
        }

        if (isApproval && passengerCostList.size() != 0) {
            mLayoutLeaderLayout.setVisibility(View.VISIBLE);
        }


        ArrayList<PersonModel> leaderList = new ArrayList<>();
        leaderList.clear();
        leaderList.addAll(passengerCostList);
        // Removes later duplicates with the same head and cost-center text, scanning j from the
        // end so removals do not shift unvisited indexes; for example A/X, B/Y, A/X leaves two
        // rows.
        for (int i = 0; i < leaderList.size() - 1; i++) {
            for (int j = leaderList.size() - 1; j > i; j--) {

                if (leaderList.get(i).costCenter.costHeads.equals(leaderList.get(j).costCenter.costHeads)) {
                    if (leaderList.get(i).costCenter.itemText.equals(leaderList.get(j).costCenter.itemText)) {
                        leaderList.remove(j);
                    }
                }
            }
        }
        Log.e("leaderList", leaderList.size() + "");
        for (final PersonModel person : leaderList) {
            View view = getLayoutInflater().inflate(R.layout.cost_leader_item, null);
            TextView mTvLeaderName = (TextView) view.findViewById(R.id.leader_name);
            TextView mLeaderCenter = (TextView) view.findViewById(R.id.leader_center);
            mLeaderCenter.setText(person.costCenter.itemText);
            mTvLeaderName.setText(person.costCenter.costHeads);
            RadioButton mRadioButton = (RadioButton) view.findViewById(R.id.leader_radio);

            View contentView = view.findViewById(R.id.content);
            // A row already in selectLeader is drawn checked and gets no click listener; others
            // select themselves on tap.
            if (selectLeader.contains(person)) {
                mRadioButton.setChecked(true);
            } else {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing first keeps a single leader selected at a time.
                        selectLeader.clear();
                        selectLeader.add(person);
                        mIntApprovalCostID = selectLeader.get(0).costId;
                        // Rebuilding redraws the radio states with the new selection.
                        addCostLeader(passengerList);
                    }
                });
            }

            mLayoutLeader.addView(view, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_and_margin_height));
        }
    }


    /**
     * 设置值机服务的价格
     */
    public void setBoardingResult() {
        // Charges one unit per passenger while the service is on; for example three passengers add
        // 3 to the total.
        if (isBoardingSwitchOn) {
            boardingAmount = passengers.size();
        } else {
            boardingAmount = 0;
        }

        setTotalPrice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items are created hidden.
        getMenuInflater().inflate(R.menu.done, menu);
        doneItem = menu.findItem(R.id.done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem = menu.findItem(R.id.contact_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setVisible(false);
        searchItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from contactListPage; the returned list replaces contacts whenever data
        // is present, whatever the result code.
        if (1 == requestCode && data != null) {
            contacts = (ArrayList<ContactModel>) data.getSerializableExtra("model");
            addContacsItemView();
        }

        // Request 11 comes from the passenger picker; the list is redrawn from GuestKeeper only
        // when the result code equals orderType.
        if (requestCode == 11 && resultCode == orderType) {
            addPassenger();
        }
    }

    /**
     * Shows the boarding explanation over the form in modify_passenger_container with a blue
     * action bar; the flag lets onBackPressed remove it.
     */
    private void showBoardingExplainFragment() {
        BoardingExxplainFragment fragment = new BoardingExxplainFragment();

        getSupportActionBar().show();
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.modify_passenger_container, fragment, "BoardingExxplainFragment").commitAllowingStateLoss();

        getSupportActionBar().setTitle(R.string.flight_boarding_check);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        isBoardingExplainFragmentShow = true;
    }

    /**
     * Removes the explanation and restores the form title; the flag is cleared only when the
     * fragment was found.
     */
    private void removeBoardingExplainFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("BoardingExxplainFragment");
        if (fragment != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment)
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(R.string.fill_order);
            isBoardingExplainFragmentShow = false;
        }
    }

    /**
     * Leaving the form needs confirmation; the positive button finishes the activity.
     */
    private void showBackConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.back_layout, null, false);
        MaterialDialog dialog = ViewHelper.buildDialog(this, R.string.hint, view,
                new ViewHelper.OnPositiveBtnClickedListener() {
                    public void onPositiveBtnClicked(MaterialDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * Writes the chosen purpose text into travelGoalView; that text is later sent as
     * travelReasonCode and checked by isDataValid.
     */
    public void showTravelGoalDialog() {
        final String[] items = getResources().getStringArray(R.array.travel_goal);
        MaterialDialog dialog = ViewHelper.buildListDialog(this, R.string.select_travel_hint, items,
                new ViewHelper.OnListItemClickedListener() {
                    public void onListItemClicked(int pos, String value) {
                        travelGoalView.setText(items[pos]);
                    }
                });
        dialog.show();
    }

    /**
     * p is the guest index from the row tag; the names are built in itemModel order so the picked
     * position indexes itemModel directly, and the rows are rebuilt to show the new cost center.
     * Needs itemModel to be loaded.
     */
    public void showCostCenterDialog(final int p) {
        String[] items = new String[itemModel.size()];
        for (int i = 0; i < itemModel.size(); i++) {
            items[i] = itemModel.get(i).itemText;
        }
        MaterialDialog dialog = ViewHelper.buildListDialog(this, R.string.select_costCenter_hint, items,
                new ViewHelper.OnListItemClickedListener() {
                    public void onListItemClicked(int pos, String value) {
                        PersonModel passenger = GuestKeeper.getInstance().guests.get(p);
                        CostCenterSelectItem selectedCostCenter = itemModel.get(pos);
                        passenger.costCenter = selectedCostCenter;
                        addPassenger();
                    }
                });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Closes the topmost overlay first: address list, passenger editor, insurance info,
        // boarding explanation, and only then asks to leave the form.
        if (isAddressListFragmentShown) {
            Fragment fragment = getFragmentManager().findFragmentByTag("DeliveryAddressFragment");
            if (fragment != null) {
                DeliveryAddressFragment deliveryAddressFragment = (DeliveryAddressFragment) fragment;

                // The address fragment can keep itself open by returning false, for example when
                // it handles the back press itself.
                if (deliveryAddressFragment.onBackPressed()) {
                    removeAddressFragment();
                }
            }
        } else if (isShowModifyDown) {
            removeModifyPassengerFragment();
        } else if (isInsuranceInfoActivity) {
            removeInsuranceInfo();
        } else if (isBoardingExplainFragmentShow) {
            removeBoardingExplainFragment();
        } else {
            showBackConfirmDialog();
        }
    }

    /**
     * Without a cached CorpPolicyResponse insurance counts as not allowed.
     */
    public void checkInsurance() {
        ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(
                CorpPolicyResponse.class.getName());

        if (null == response) {
            hasInsurance = false;
        } else {
            hasInsurance = "T".equalsIgnoreCase(((CorpPolicyResponse) response).insuranceRc);
        }
    }

    /**
     * Opens the delivery address picker with the delivery types loaded earlier in the chain; the
     * callback stores the choice and price, updates the total, closes the picker and fills the
     * address lines for whichever address kind was chosen.
     */
    private void addAddressListFragment() {
        DeliveryAddressFragment fragment = new DeliveryAddressFragment();

        getSupportActionBar().show();
        fragment.setRegular(deliveryResponse);

        fragment.setOnAddressSelectedListener(new DeliveryAddressFragment.OnAddressSelectedListener() {
            public void onAddressSelected(double price, DeliveryModel deliveryTypeModel, int deliveryWay,
                                          String name, boolean isRegular, boolean isSelfTake, CorpAddressModel addressModel, CommonDeliveryAddressModel commonAddress, ZQAddressModel zqaddressModel) {

                // The type, price and flags are stored before the address checks, so an early
                // return below still leaves the chosen fee in the total.
                delType.setText(":" + name);
                deliveryType = deliveryWay;
                FlightFillOrderActivity.this.isRegular = isRegular;
                FlightFillOrderActivity.this.isSelfTake = isSelfTake;
                FlightFillOrderActivity.this.deliveryTypeModel = deliveryTypeModel;
                deliverPrice = price;
                setTotalPrice();
                isNeedReimbursement = true;
                removeAddressFragment();

                // Both strings are printed at the end; an early return when the chosen kind's
                // model or its addressString is null skips those label updates.
                String addressString = null;
                String mobileString = null;
                if (isRegular) {

                    // Regular address: an empty addressString is built by
                    // StringUtils.getDeliveryAddress; otherwise it is rebuilt as city, province
                    // and canton plus a new line holding receiver and mobile, so RecipientName "A"
                    // with no mobile gives "\nA" after the region.
                    if (addressModel != null && addressModel.addressString != null) {

                        if (StringUtils.isEmpty(addressModel.addressString)) {
                            addressModel.addressString = StringUtils.getDeliveryAddress(getApplicationContext(), addressModel);


                        } else {
                            StringBuilder sb = new StringBuilder();
                            String a = addressModel.RecipientName;
                            String b = addressModel.Mobile;
                            StringBuilder c = new StringBuilder();
                            if (a != null) {
                                c.append(a);
                            }
                            if (b != null) {
                                c.append(" ").append(b);
                            }
                            sb.append("\n").append(c);
                            addressModel.addressString = addressModel.CityName + addressModel.ProvinceName + addressModel.CantonName + sb.toString();


                        }
                        // The visible address line uses the street Address, not the rebuilt
                        // addressString.
                        addressString = addressModel.CityName + addressModel.ProvinceName + addressModel.CantonName + addressModel.Address;
                        deliveryAddressModel = addressModel;

                        // Receiver and mobile lines are hidden when their values are missing; a
                        // known receiver shows both lines and the address layout.
                        if (addressModel.Mobile == null) {
                            deliveryMobile.setVisibility(View.GONE);
                        }
                        if (addressModel.RecipientName == null) {
                            deliveryReceiver.setVisibility(View.GONE);
                        } else {
                            mobileString = addressModel.Mobile;

                            deliveryReceiver.setVisibility(View.VISIBLE);
                            deliveryMobile.setVisibility(View.VISIBLE);
                            mDeliveryAddressLayout.setVisibility(View.VISIBLE);
                            deliveryReceiver.setText(getString(R.string.flight_receiver_label) + ":" + addressModel.RecipientName);
                        }

                    } else {
                        return;
                    }
                }
                // Self-pickup: the pickup phone is appended to addressString, the receiver line is
                // hidden and the mobile line shows the pickup phone.
                if (isSelfTake) {
                    if (zqaddressModel != null && zqaddressModel.addressString != null) {
                        if (StringUtils.isEmpty(zqaddressModel.addressString)) {
                            zqaddressModel.addressString = StringUtils.getDeliveryAddress(getApplicationContext(), zqaddressModel);

                        } else {
                            StringBuilder sb = new StringBuilder();
                            String a = zqaddressModel.Phone;
                            if (a != null) {
                                sb.append("\n").append(a);
                            }
                            zqaddressModel.addressString = zqaddressModel.Address + sb.toString();

                        }
                        addressString = zqaddressModel.Address;
                        zqAddressModel = zqaddressModel;

                        deliveryReceiver.setVisibility(View.GONE);
                        deliveryMobile.setVisibility(View.GONE);
                        deliveryMobile.setVisibility(View.VISIBLE);
                        mDeliveryAddressLayout.setVisibility(View.VISIBLE);
                        mobileString = zqaddressModel.Phone;
                    } else {
                        return;
                    }
                }
                // Common address: built like the regular one, but the receiver and mobile
                // visibility is only updated when addressString was not empty.
                if (!isRegular && !isSelfTake) {
                    if (commonAddress != null && commonAddress.addressString != null) {
                        if (StringUtils.isEmpty(commonAddress.addressString)) {
                            commonAddress.addressString = StringUtils.getDeliveryAddress(getApplicationContext(), commonAddress);

                        } else {
                            StringBuilder sb = new StringBuilder();
                            String a = commonAddress.receiver;
                            String b = commonAddress.mobile;
                            StringBuilder c = new StringBuilder();
                            if (a != null) {
                                c.append(a);
                            }
                            if (b != null) {
                                c.append(" ").append(b);
                            }
                            sb.append("\n").append(c);
                            commonAddress.addressString = commonAddress.cityName + commonAddress.provinceName + commonAddress.cantonName + sb.toString();

                            if (commonAddress.mobile == null) {
                                deliveryMobile.setVisibility(View.GONE);
                            }
                            if (commonAddress.receiver == null) {
                                deliveryReceiver.setVisibility(View.GONE);
                            } else {
                                mobileString = commonAddress.mobile;

                                deliveryReceiver.setVisibility(View.VISIBLE);
                                deliveryMobile.setVisibility(View.VISIBLE);
                                mDeliveryAddressLayout.setVisibility(View.VISIBLE);
                                deliveryReceiver.setText(getString(R.string.flight_receiver_label) + ":" + commonAddress.receiver);
                            }
                        }

                        addressString = commonAddress.cityName + commonAddress.provinceName + commonAddress.cantonName + commonAddress.address;
                        commonDeliveryAddress = commonAddress;
                    } else {
                        return;
                    }
                }

                // Prints the chosen phone and address after whichever branch ran.
                deliveryMobile.setText(getString(R.string.flight_receiver_phone) + ":" + mobileString);
                mDeliveryAddress.setText(":" + addressString);
            }
        });
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_right, 0)
                .add(R.id.modify_passenger_container, fragment, "DeliveryAddressFragment").commitAllowingStateLoss();
        getSupportActionBar().setTitle(R.string.choose_delivery_address);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        isAddressListFragmentShown = true;
    }

    /**
     * Sets the bar title by code: 1 for choosing a delivery address, 2 for adding one; other codes
     * leave it unchanged.
     */
    public void actionBar(int i) {
        switch (i) {
            case 1:
                getSupportActionBar().setTitle(R.string.choose_delivery_address);
                break;
            case 2:
                getSupportActionBar().setTitle(R.string.user_addAddress);
                break;

            default:
                break;
        }
    }

    /**
     * Removes the address picker and restores the form title; when no fragment is found the flag
     * keeps its value.
     */
    public void removeAddressFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("DeliveryAddressFragment");
        if (fragment != null) {
            DeliveryAddressFragment fragment1 = (DeliveryAddressFragment) fragment;
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment)
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(R.string.fill_order);
            isAddressListFragmentShown = false;
        }
    }

    /**
     * Shows the insurance information over the form; removeInsuranceInfo undoes it on back press.
     */
    private void insuranceInfo() {
        InsuranceInfoFragment fragment = new InsuranceInfoFragment();
        getSupportActionBar().show();
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.modify_passenger_container, fragment, "InsuranceInfoFragment").commitAllowingStateLoss();
        getSupportActionBar().setTitle(getString(R.string.flight_insurance_info));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        isInsuranceInfoActivity = true;
    }

    public void removeInsuranceInfo() {
        Fragment fragment = getFragmentManager().findFragmentByTag("InsuranceInfoFragment");
        if (fragment != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment)
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(R.string.fill_order);
            isInsuranceInfoActivity = false;
        }
    }

    /**
     * Opens the passenger picker as an activity with request code 11; onActivityResult redraws the
     * passengers when it returns.
     */
    private void showSelectPassengerFragment() {

        Intent in = new Intent(this, PersonListFragment.class);

        in.putExtra("orderType", orderType);

        startActivityForResult(in, 11);
    }

    /**
     * The adapter uses the action bar's themed context, so the action bar must already be set up.
     */
    private void initAdapter() {
        Context context = getSupportActionBar().getThemedContext();
        contactAdapter = new ContactAdapter(context);
    }

    /**
     * First step of the load chain; getContact continues it on success.
     */
    private void loadData(int corpId) {
        getContact(corpId);
    }

    /**
     * The logged-in user becomes a contact only when a mobile number is known.
     */
    private void addContact(UserInfoResponse userInfo) {
        ContactModel model = new ContactModel();
        model.userName = userInfo.userName;
        model.mobilephone = userInfo.mobile;
        model.email = userInfo.userEmail;
        model.uId = userInfo.uid;

        if (userInfo.mobile != null) {
            contacts.add(model);
            contactAdapter.add(model);
        }
    }

    /*
     * 设置执行人
     */
    private void setPassenger(UserInfoResponse userInfo) {
        // Resets the shared keeper and makes the logged-in user the sole guest and the executor,
        // whose policyId and corpUID are later sent with public orders.
        GuestKeeper keeper = GuestKeeper.getInstance();
        keeper.clear();

        PersonModel passenger = new PersonModel();

        passenger.userName = userInfo.userName;
        passenger.birthday = userInfo.birthday;
        passenger.policyId = userInfo.policyID;
        passenger.firstName = userInfo.firstName;
        passenger.middleName = userInfo.middleName;
        passenger.lastName = userInfo.lastName;
        passenger.corpUID = userInfo.uid + "";
        passenger.cardList = userInfo.cardList;
        passenger.approvalType = userInfo.approvalType;
        passenger.defaultCostCenter = userInfo.defaultCostCenter;
        passenger.isEmployee = true;

        // Guards against the keeper leaving the list null after clear.
        if (keeper.guests == null) {
            keeper.guests = new ArrayList<>();
        }

        keeper.guests.add(passenger);
        keeper.executor = passenger;
        keeper.isLegal = isLegal;

        addPassenger();
    }

    ArrayList<PersonModel> passengers = null;

    TextView mTotalPrice;

    /**
     * Rebuilds a row per guest with name, ID card and cost center, then refreshes the leader list,
     * insurance, total and boarding charge, which all depend on the guest count.
     */
    public void addPassenger() {
        passengerList.removeAllViews();
        // Keeps a reference to the shared guest list; setBoardingResult and the service-fee labels
        // read its size.
        passengers = GuestKeeper.getInstance().guests;
        int size = passengers.size();
        for (int i = 0; i < size; i++) {
            PersonModel passenger = passengers.get(i);
            View view = getLayoutInflater().inflate(R.layout.passenger_item, null);
            View editBtn = view.findViewById(R.id.edit);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView info = (TextView) view.findViewById(R.id.info);
            TextView view1 = (TextView) view.findViewById(R.id.cost_info);
            TextView infoSector = (TextView) view.findViewById(R.id.cost_info_sector);
            TextView deleteBtn = (TextView) view.findViewById(R.id.trash);
            RelativeLayout costCenterLayout = (RelativeLayout) view.findViewById(R.id.cost_center_layout);
            costCenterLayout.setOnClickListener(this);
            // The index tag lets onClick and showCostCenterDialog find the guest behind the tapped
            // row.
            costCenterLayout.setTag(i);
            // FlightHelper picks the passenger's selected card; the matching card is then marked
            // "T" and the rest "F", and submitOrder sends the card marked "T".
            FlightHelper.getDefaultCard(passenger);
            String infoText = "";
            if (passenger.mSelectedCard != null) {
                infoText = StringUtils.getIDCardNamebyId(getApplicationContext(), passenger.mSelectedCard.cardType) + " " + passenger.mSelectedCard.cardNumber;

                for (IDCardModel m : passenger.cardList) {
                    if (m.cardType == passenger.mSelectedCard.cardType && m.cardNumber == passenger.mSelectedCard.cardNumber) {
                        m.isDefault = "T";
                    } else {
                        m.isDefault = "F";
                    }
                }
            }
            // English name in "Last/First Middle" form, used when no Chinese name is present.
            String enName = StringUtils.formatEmptyString(passenger.lastName) + "/" + StringUtils.formatEmptyString(passenger.firstName) + " " + StringUtils.formatEmptyString(passenger.middleName);

            // Name priority is applyUserName, then userName, then the English form; the result is
            // saved in applyUserName so later rebuilds and the request use the same name, and
            // mStPinYin keeps the text for the avatar letter.
            if (passenger.applyUserName != null && !passenger.applyUserName.equals("")) {
                name.setText(passenger.applyUserName);
                mStPinYin = StringUtils.getNameFirstLetter(passenger.applyUserName);


            } else {
                if (passenger.userName != null && !passenger.userName.equals("")) {
                    name.setText(passenger.userName);
                    mStPinYin = StringUtils.getNameFirstLetter(passenger.userName);
                    passenger.isUserCNName = true;
                } else {
                    name.setText(enName);
                    mStPinYin = enName;
                    passenger.isUserCNName = false;
                }
                passenger.applyUserName = name.getText().toString().trim();
            }

            if (!condition.isForPublic) {
                costCenterLayout.setVisibility(View.GONE);
            }

            // A public passenger with a chosen cost center shows it; otherwise the passenger's
            // default cost center is looked up by id in itemModel, shown and assigned.
            if (condition.isForPublic && passenger.costCenter != null) {

                infoSector.setText(String.format(getString(R.string.flight_cost_center), passenger.costCenter.itemText));

            } else {

                if (itemModel != null) {

                    for (int n = 0; n < itemModel.size(); n++) {
                        if (passenger.defaultCostCenter == itemModel.get(n).id) {

                            infoSector.setText(String.format(getString(R.string.flight_cost_center), itemModel.get(n).itemText));

                            passenger.costCenter = itemModel.get(n);
                        }
                    }
                }
            }
            deleteBtn.setTag(i);
            deleteBtn.setOnClickListener(this);

            info.setText(infoText);
            editBtn.setTag(i);
            editBtn.setOnClickListener(this);
            // Row height differs by trip type, and private rows show the delete drawable.
            if (!condition.isForPublic) {
                deleteBtn.setBackgroundResource(R.drawable.allow);
                passengerList.addView(view, LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.actionbar_and_margin_height));
            } else {
                passengerList.addView(view, LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.passenger_list_height));
            }

            // On public trips the delete button becomes an avatar: the first letter of the name on
            // a random color, with its click listener removed so public passengers cannot be
            // deleted here.
            if (condition.isForPublic) {
                String firstLetter = mStPinYin.substring(0, 1).toUpperCase();
                // Math.random() * 0xFFFFFF + 1 lies in 1..0xFFFFFF once truncated, and its
                // negative spans 0xFFFFFFFF down to 0xFF000001, so the color is always fully
                // opaque.
                int random = -(int) ((Math.random() * 0x00FFFFFF) + 1);
                deleteBtn.setText(firstLetter);
                GradientDrawable bgShape = (GradientDrawable) deleteBtn.getBackground().mutate();
                bgShape.setColor(random);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(null);
            } else {
                // Private rows refresh the service-fee label with the guest count.
                setServePrice();
            }

        }
        // The leader list needs cost centers, so it is built only for public trips once itemModel
        // has loaded.
        if (itemModel != null && condition.isForPublic) {
            addCostLeader(passengers);
        } else {
            mLayoutLeaderLayout.setVisibility(View.GONE);
        }

        setInsurancePrice();
        setTotalPrice();
        setBoardingResult();
    }

    /**
     * Rebuilds the contact rows; at three contacts the add button is hidden, and a sole contact
     * cannot be deleted.
     */
    public void addContacsItemView() {
        linkmanLayout.removeAllViews();
        int size = contacts.size();

        if (contacts.size() >= 3) {
            linkmanLayoutBtn.setVisibility(View.GONE);
        } else {
            linkmanLayoutBtn.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < size; i++) {
            ContactModel person = contacts.get(i);
            View view = getLayoutInflater().inflate(R.layout.flight_fillorder_linkman_item, null);
            LinearLayout linkman_item_layout = (LinearLayout) view.findViewById(R.id.linkman_item_layout);
            linkman_item_layout.setTag(i);
            linkman_item_layout.setOnClickListener(this);
            TextView delete = (TextView) view.findViewById(R.id.delete_linkman);
            TextView name = (TextView) view.findViewById(R.id.linkman_name);
            TextView phone = (TextView) view.findViewById(R.id.linkman_phone);
            TextView email = (TextView) view.findViewById(R.id.linkman_email);
            delete.setTag(i);
            delete.setOnClickListener(this);

            name.setText(person.userName);
            phone.setText(person.mobilephone);
            email.setText(person.email);

            // An empty email line is hidden.
            if (email.getText().toString().equals("")) {
                email.setVisibility(View.GONE);
            }

            linkmanLayout.addView(view, LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.actionbar_and_margin_height));

            if (contacts.size() == 1) {
                delete.setOnClickListener(null);
                delete.setBackgroundResource(R.drawable.prohibit);
            }
        }
    }

    private void getCostCenter() {
        ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(
                GetCorpCostResponse.class.getName());
        // The in-memory cache is used first; otherwise the company's cost centers are requested.
        // Either way the items of the first cost center are kept and the chain continues with
        // getInsurance.
        if (response != null) {
            GetCorpCostResponse model = (GetCorpCostResponse) response;
            CostCenterModel costCenterModel = model.costCenters.get(0);
            itemModel = costCenterModel.selecteItems;
            costResponse = model;

            getInsurance();
        } else {
            GetCorpCostRequest request = new GetCorpCostRequest();
            request.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());
            UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
                public void onSuccess(GetCorpCostResponse response) {
                    CostCenterModel model = response.costCenters.get(0);
                    itemModel = model.selecteItems;
                    costResponse = response;

                    getInsurance();
                }

                public void onFailure(int code, String errorMsg) {
                    showErrorView(code, errorMsg);
                }
            });
        }
    }


    int insuranceNumber = 0;
    ArrayList<PersonModel> selectLeader = new ArrayList<>();
    Boolean isApproval = false;
    int mIntApprovalCostID;


    String mStPinYin;

    private void setInsurancePrice() {

        // Insurance total is unit price times guests times copies, doubled for a round trip; for
        // example 20 × 3 × 1 gives 60 one-way and 120 round trip. A positive insuranceNumber comes
        // with a selected model, as onCheckedChanged and addInsurance set both together.
        if (insuranceNumber > 0) {

            int passengerCount = GuestKeeper.getInstance().guests.size();

            if (condition.isSingleTrip) {
                insurancePrice = selectInsuranceModel.insOnePrice * passengerCount * insuranceNumber;
            } else {
                insurancePrice = selectInsuranceModel.insOnePrice * passengerCount * insuranceNumber * 2;
            }
        } else {
            insurancePrice = 0;
        }
    }

    /**
     * Shows "￥fee x count" with the currency and count styled, or hides the fee row when the
     * depart class has no service fee; for example fee 20.0 and two guests give "￥20.0x2", with
     * the color span on "x2".
     */
    public void setServePrice() {
        FlightDataKeeper keeper = FlightDataKeeper.getInstance();
        float s = (float) keeper.departFlightClass.serverFee;
        if (s == 0) {
            serveTitle.setVisibility(View.GONE);
            servePrice.setVisibility(View.GONE);
        } else {
            serveTitle.setText(R.string.service_fee);

            String serve = "￥" + keeper.departFlightClass.serverFee + "x" + passengers.size();
            SpannableString ss1 = new SpannableString(serve);
            ss1.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index2 = serve.lastIndexOf(getString(R.string.rmb));
            ss1.setSpan(new AbsoluteSizeSpan(12, true), index2, index2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int index3 = serve.lastIndexOf("x");
            ss1.setSpan(new AbsoluteSizeSpan(14, true), index3, serve.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder style = new SpannableStringBuilder(ss1);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_day)), index3, serve.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            servePrice.setText(style);
        }
    }

    /**
     * Prints the service-fee label, then the depart card, and for round trips also the back card
     * and the day gap between the two dates.
     */
    private void setViewData() {
        FlightDataKeeper keeper = FlightDataKeeper.getInstance();

        float s = (float) keeper.departFlightClass.serverFee;

        if (s == 0) {
            serveTitle.setVisibility(View.GONE);
            servePrice.setVisibility(View.GONE);
        } else {
            serveTitle.setText(R.string.service_fee);

            String serve = "￥" + keeper.departFlightClass.serverFee + "x" + passengers.size();
            SpannableString ss1 = new SpannableString(serve);
            ss1.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index2 = serve.lastIndexOf(getString(R.string.rmb));
            ss1.setSpan(new AbsoluteSizeSpan(12, true), index2, index2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int index3 = serve.lastIndexOf("x");
            ss1.setSpan(new AbsoluteSizeSpan(14, true), index3, serve.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder style = new SpannableStringBuilder(ss1);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_day)), index3, serve.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            servePrice.setText(style);
        }

        addFlightData(departFlightInfo, keeper.departListData, keeper.departFlightClass, false);
        String departDateString = keeper.departListData.takeOffDate;
        if (condition.isSingleTrip) {
            backCardView.setVisibility(View.GONE);
        } else {
            backCardView.setVisibility(View.VISIBLE);
            String backDateString = keeper.backListData.takeOffDate;
            // The day gap divides the millisecond difference of two parsed dates by 86,400,000;
            // depart and back dates two calendar days apart give 2, and a parse failure leaves day
            // unchanged.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date departdate;
            try {
                departdate = df.parse(departDateString + "");
                day = (df.parse(backDateString + "").getTime() - departdate.getTime()) / (1000 * 60 * 60 * 24);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            addFlightData(backCardView, keeper.backListData, keeper.backFlightClass, true);
        }
    }

    /**
     * Total = (depart fare + tax + fee, plus the same for the back leg on round trips) × guests +
     * insurance + boarding, plus delivery once or twice when a delivery option is set; for example
     * (550 + 500) × 2 + 80 + 2 + 10 × 2 = 2202.
     */
    private void setTotalPrice() {

        int passengerCount = GuestKeeper.getInstance().guests.size();

        FlightDataKeeper keeper = FlightDataKeeper.getInstance();
        FlightClassModel departClass = keeper.departFlightClass;
        float departPrice = departClass.adultPrice + departClass.adultTax + (float) departClass.serverFee;
        float backTripPrice = 0;
        if (!condition.isSingleTrip) {
            FlightClassModel backClass = keeper.backFlightClass;
            backTripPrice = backClass.adultPrice + backClass.adultTax + (float) backClass.serverFee;
        }

        float tripPrice = (departPrice + backTripPrice) * passengerCount + insurancePrice + boardingAmount;
        if (deliveryTypeModel != null) {
            tripPrice = (float) (condition.isSingleTrip ? tripPrice + deliverPrice : tripPrice + deliverPrice * 2);
        }

        // Prefixes the currency string and shrinks its first character.
        String totalPriceText = getString(R.string.rmb) + StringUtils.formatDouble1(tripPrice);
        SpannableString ss = new SpannableString(totalPriceText);
        ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalPrice.setText(ss);


    }

    /**
     * Fills one flight card from the list and class models; null models leave the card untouched.
     * The first call also decides the boarding switch, and each call overwrites flightClass, so on
     * round trips the back leg's class is sent in the result body.
     */
    private void addFlightData(View view, FlightListModel listModel, FlightClassModel classModel, boolean isBackTrip) {
        if (listModel != null && classModel != null) {
            myModel = listModel;
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView tripTitle = (TextView) view.findViewById(R.id.trip_title);
            TextView airLine = (TextView) view.findViewById(R.id.air_line);
            TextView flight = (TextView) view.findViewById(R.id.flight);
            TextView departText = (TextView) view.findViewById(R.id.depart_text);
            TextView takeoffDate = (TextView) view.findViewById(R.id.take_off_date_time);
            TextView arriveDate = (TextView) view.findViewById(R.id.arrive_date_time);
            TextView arriveText = (TextView) view.findViewById(R.id.arrive_text);
            TextView duration = (TextView) view.findViewById(R.id.duration);
            TextView departClass = (TextView) view.findViewById(R.id.class_name);
            TextView discount = (TextView) view.findViewById(R.id.dicount);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView taxPrice = (TextView) view.findViewById(R.id.tax_price);
            TextView taxTitle = (TextView) view.findViewById(R.id.tax_title);
            View stopInfoLayout = view.findViewById(R.id.stop_info_layout);
            View airlineLine = view.findViewById(R.id.airline_line);
            TextView stopInfoAirline = (TextView) view.findViewById(R.id.stop_info_airline);
            airLine.setText(listModel.airShortName);
            flight.setText(listModel.flight);
            takeoffDate.setText(listModel.takeOffTime);
            arriveDate.setText(listModel.arriveTime);
            duration.setText(listModel.flyTime);

            // Boarding availability is decided once, on the first card drawn, which setViewData
            // makes the depart leg.
            if(isNoBack){

                SimpleDateFormat  formatter    =   new SimpleDateFormat    ("yyyy-MM-dd HH:mm");
                // Take-off time is the search depart date joined with the listed "HH:mm" time.
                String s = condition.departDate + " " + listModel.takeOffTime;
                try {
                    myTakeOffTime = formatter.parse(s).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                nowTime = System.currentTimeMillis();

                // Boarding stays possible only from a fixed set of departure airports named in
                // string resources, more than four hours before take-off, and not for certain
                // airport and airline pairings listed below.
                if (isCanEnabled) {
                    if (listModel.dAirport.equals(getString(R.string.flight_GZ_air)) || listModel.dAirport.equals(getString(R.string.flight_WH_air)) || listModel.dAirport.equals(getString(R.string.flight_WZ_air)) ||
                            listModel.dAirport.equals(getString(R.string.flight_HF_air)) || listModel.dAirport.equals(getString(R.string.flight_SH_air)) || listModel.dAirport.equals(getString(R.string.flight_SHHQ_air))) {

                        boardingSwitch.setEnabled(true);

                        // 4 × 3600 × 1000 is 14,400,000 ms, four hours.
                        if (nowTime + (4 * 3600 * 1000) < myTakeOffTime) {
                            boardingSwitch.setEnabled(true);
                        } else {
                            boardingSwitch.setEnabled(false);
                            boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                            long l = nowTime + (2 * (2 * 3600 * 1000));
                        }

                    } else {
                        boardingSwitch.setEnabled(false);
                        boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                    }

                    if ((listModel.dAirport.equals(getString(R.string.flight_GZ_air)) || listModel.dAirport.equals(getString(R.string.flight_WH_air))) &&
                            (listModel.airShortName.equals(getString(R.string.flight_JY_air)) || listModel.airShortName.equals(getString(R.string.flight_CQ_air)) || listModel.airShortName.equals(getString(R.string.flight_XF_air)))) {
                        boardingSwitch.setEnabled(false);
                        boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                    }
                    if (listModel.dAirport.equals(getString(R.string.flight_WZ_air)) && (listModel.airShortName.equals(getString(R.string.flight_JY_air)) ||
                            listModel.airShortName.equals(getString(R.string.flight_RL_air)))) {
                        boardingSwitch.setEnabled(false);
                        boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                    }
                    if (listModel.dAirport.equals(getString(R.string.flight_HF_air)) && listModel.airShortName.equals(getString(R.string.flight_XF_air))) {
                        boardingSwitch.setEnabled(false);
                        boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                    }
                } else {
                    boardingSwitch.setEnabled(false);
                    boardingTitle.setTextColor(getResources().getColor(R.color.gray_6));
                }
                isNoBack = false;
            }

            // The back leg leaves from the search's arrival city, so the city names are swapped;
            // the city name prefixes the shortened airport name unless it already contains it, and
            // English shows code plus terminal.
            if (isBackTrip) {
                String dairport= StringUtils.shortAirPortName(listModel.dAirport);
                String depart;
                if( dairport.contains(condition.arriveCity.name)) {
                    depart = dairport;
                }else{
                    depart = condition.arriveCity.name+dairport;
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    departText.setText(listModel.dPortCode + " " + listModel.dPortBuilding);
                } else {
                    departText.setText(depart + listModel.dPortBuilding);
                }

                String aAirport= StringUtils.shortAirPortName(listModel.aAirport);
                String adepart;
                if( aAirport.contains(condition.departCity.name)) {
                    adepart = aAirport;
                }else{
                    adepart = condition.departCity.name+aAirport;
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    arriveText.setText(listModel.aPortCode + " " + listModel.aPortBuilding);
                } else {
                    arriveText.setText(adepart + listModel.aPortBuilding);
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    // The date uses date4j format tokens, day/month/year in English and
                    // year-month-day otherwise.
                    date.setText(condition.backDate.format("D/M/YYYY"));
                } else {
                    date.setText(condition.backDate.format("YYYY年MM月DD日"));
                }
            } else {

                String dairport= StringUtils.shortAirPortName(listModel.dAirport);
                String depart;
                if( dairport.contains(condition.departCity.name)) {
                    depart = dairport;
                }else{
                    depart = condition.departCity.name+dairport;
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    departText.setText(listModel.dPortCode + " " + listModel.dPortBuilding);
                } else {
                    departText.setText(depart + listModel.dPortBuilding);
                }

                String aAirport= StringUtils.shortAirPortName(listModel.aAirport);
                String adepart;
                if( aAirport.contains(condition.arriveCity.name)) {
                    adepart = aAirport;
                }else{
                    adepart = condition.arriveCity.name+aAirport;
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    arriveText.setText(listModel.aPortCode + " " + listModel.aPortBuilding);
                } else {
                    arriveText.setText(adepart + listModel.aPortBuilding);
                }
                if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                    date.setText(condition.departDate.format("D/M/YYYY"));
                } else {
                    date.setText(condition.departDate.format("YYYY年MM月DD日"));
                }

            }
            if (condition.isSingleTrip) {
                tripTitle.setText(R.string.flight_single_way);
            } else {
                if (isBackTrip) {
                    tripTitle.setText(R.string.back_trip);

                } else {
                    tripTitle.setText(R.string.depart_tip);

                }
            }

            // Class text is "class\subclass" with a literal backslash.
            String classNameString = classModel.flightClass.trim() + "\\" + classModel.subClass;
            departClass.setText(classNameString);
            flightClass = classModel.flightClass.trim() + "\\" + classModel.subClass;

            discount.setText(StringUtils.getDiscountByLanguage(classModel.discount, getApplicationContext()));

            // Fare and tax are shown truncated to whole units.
            SpannableString ss = new SpannableString("￥" + (int) classModel.adultPrice);
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(ss);

            // Both branches print the tax the same way; only the title adds the fee label when
            // there is no service fee.
            if (classModel.serverFee == 0) {

                taxTitle.setText(getString(R.string.airpoert_tax) + getString(R.string.flight_fee));
                String tax = "￥" + (int) classModel.adultTax;
                SpannableString ss1 = new SpannableString(tax);
                ss1.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int index = tax.lastIndexOf(getString(R.string.rmb));
                ss1.setSpan(new AbsoluteSizeSpan(12, true), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                taxPrice.setText(ss1);
            } else {

                taxTitle.setText(getString(R.string.airpoert_tax));
                String tax = "￥" + (int) classModel.adultTax;
                SpannableString ss1 = new SpannableString(tax);
                ss1.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int index = tax.lastIndexOf(getString(R.string.rmb));
                ss1.setSpan(new AbsoluteSizeSpan(12, true), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                taxPrice.setText(ss1);
            }

            // A stop-over replaces the plain airline line with the stop city.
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
        }

    }

    /**
     * Opens the contact picker with the current contacts; request code 1 brings the new list back
     * through onActivityResult.
     */
    private void contactListPage() {
        Intent in = new Intent(getApplicationContext(), FlightContactorActivity.class);
        in.putExtra("links", contacts);
        startActivityForResult(in, 1);
    }

    //获取可选联系人列表
    private void getContact(int corpId) {
        // Loads selectable contacts for the company into the adapter, then continues the chain
        // with GetDeliveryType.
        GetContactRequest request = new GetContactRequest();
        request.CorpID = corpId;

        UserBusinessHelper.getContact(request, new ResponseCallback<GetContactResponse>() {
            public void onSuccess(GetContactResponse response) {
                contactAdapter.addAll(response.results);

                GetDeliveryType();
            }

            public void onFailure(int code, String errorMsg) {
                showErrorView(code, errorMsg);
            }
        });
    }


    private void GetDeliveryType() {

        GetDeliveryTypesRequest request = new GetDeliveryTypesRequest();
        // Delivery types depend on the depart leg's OTAType; the response is kept for the address
        // picker and the chain goes on to getCostCenter.
        request.oTAType = FlightDataKeeper.getInstance().departListData.OTAType;


        FlightBussinessHelper.getDeliveryTypes(request, new ResponseCallback<GetDeliveryTypesResponse>() {

            public void onSuccess(GetDeliveryTypesResponse response) {

                deliveryResponse=response;

                getCostCenter();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                showErrorView(code, errorMsg);
            }
        });


    }


    private void toModifyPassengerPage(int pos) {
        ModifyPassengerFragment fragment = new ModifyPassengerFragment();
        // Opens the editor for guest pos; when editing finishes the editor is removed and the rows
        // are rebuilt.
        fragment.setData(pos, condition.isForPublic, 0);

        fragment.setOnEditFinishedListener(new ModifyPassengerFragment.OnEditFinishedListener() {
            public void setOnEditFinished(boolean isAdd) {

                FlightFillOrderActivity.this.removeModifyPassengerFragment();
                FlightFillOrderActivity.this.addPassenger();
            }
        });
        // The editor is added to the back stack, so removeModifyPassengerFragment pops it as well.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_right, 0)
                .add(R.id.modify_passenger_container, fragment, "ModifyPassengerFragment").addToBackStack("")
                .commitAllowingStateLoss();
        getSupportActionBar().setTitle(getString(R.string.user_editPassenger));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

        isShowModifyDown = true;
    }

    private boolean isDataValid() {

        // Checks run in order and the first failure stops: passengers, contacts, delivery type and
        // address, duplicate contact mobiles, then trip-purpose remark.
        boolean b = CommonHelper.checkPassenger(FlightFillOrderActivity.this, GuestKeeper.getInstance().guests, 1);

        if (!b) {
            return false;
        }
        if (!CommonHelper.checkContacts(FlightFillOrderActivity.this, contacts)) {
            return false;
        }
        if (isNeedReimbursement) {
            if (deliveryTypeModel == null) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(getString(R.string.select_dispatch_way));
                dialog.show(getFragmentManager(), "");
                return false;
            }
            // The address required depends on the chosen kind: regular, self-pickup or common.
            if ((isRegular && deliveryAddressModel == null) || (!isRegular && !isSelfTake && commonDeliveryAddress == null)
                    || (isSelfTake && zqAddressModel == null)) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(getString(R.string.choose_delivery_address));
                dialog.show(getFragmentManager(), "");
                return false;
            }
        }

        // Each contact's own entry is counted too, so a count above 1 means two contacts share a
        // mobile number.
        for (ContactModel model : contacts) {
            int hasSameMobile = 0;
            for (ContactModel model1 : contacts) {
                if (model.mobilephone.equals(model1.mobilephone)) {
                    hasSameMobile++;

                    if (hasSameMobile > 1) {
                        ErrorInfoDialog dialog = new ErrorInfoDialog();
                        dialog.setErrorText(getString(R.string.flight_linkman_phone));
                        dialog.show(getFragmentManager(), "");
                        return false;
                    }
                }
            }

        }

        // Choosing the literal "其他" purpose requires a remark.
        if (travelGoalView.getText().toString().equals("其他") && StringUtils.isEmpty(travelRemark.getText().toString())) {

            travelRemark.setError(getString(R.string.flight_purpose_remark));
            travelRemark.requestFocus();

            return false;

        }

        return true;
    }

    /**
     * Builds and sends the order once isDataValid passes; a blocking progress dialog stays until
     * the server answers.
     */
    private void submitOrder() {
        if (isDataValid()) {
            final ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setInfo(getString(R.string.submit));
            progressDialog.show(getFragmentManager(), "");
            FlightDataKeeper keeper = FlightDataKeeper.getInstance();
            Log.e("keeper", keeper.backDiscountReason + "");
            Log.e("keeper", keeper.backPriceReason + "");

            // 准备数据
            SaveOnlineOrderRequest request = new SaveOnlineOrderRequest();

            // Approval data comes from addCostLeader and the selected leader row.
            request.approvalCostID = mIntApprovalCostID;

            request.isApproval = isApproval;

            if (isBoardingSwitchOn) {
                request.boardingCheck = "1";
            } else {
                request.boardingCheck = "0";
            }
            // 第一段去程
            String[] departCityStr = new String[3];
            // Each city is sent as [name, code, code].
            departCityStr[0] = condition.departCity.name;
            departCityStr[1] = condition.departCity.code;
            departCityStr[2] = condition.departCity.code;
            request.departCity1 = departCityStr;
            String[] arriveCityStr = new String[3];
            arriveCityStr[0] = condition.arriveCity.name;
            arriveCityStr[1] = condition.arriveCity.code;
            arriveCityStr[2] = condition.arriveCity.code;
            request.arriveCity1 = arriveCityStr;
            request.departDate1 = condition.departDate.format("YYYY-MM-DD");
            request.classType = "";

            request.passengerQuantity = 1; // 乘客数量

            request.passengerType = "ADU"; // 乘客类型
            // Public trips are paid by the company account ("PUB"), private ones by the traveller
            // ("OWN"); bookingType is "self" or "other" by who is travelling.
            if (condition.isForPublic) {
                request.feeType = "PUB"; // /付款方类型 PUB:公司个人账号;OWN:自费（个人卡\信用卡\快捷支付）
            } else {
                request.feeType = "OWN"; // / PUB:公司个人账号;OWN:自费（个人卡\信用卡\快捷支付）
            }
            if (condition.isForSelf) {
                request.bookingType = "self"; // / self：自订;other：代订
            } else {
                request.bookingType = "other";
            }

            // FlightHelper turns the depart flight, class and policy price range into the route
            // sent as firstRoute.
            FlightFirstRoute departRoute = FlightHelper.fillOrderFlight(getApplicationContext(), false, condition,
                    keeper.departListData, keeper.departFlightClass, keeper.policyLowestPrice,
                    keeper.policyLargestPrice);
            request.firstRoute = departRoute;

            request.travelReasonCode = travelGoalView.getText().toString();
            if (!travelRemark.getText().toString().isEmpty()) {
                request.travelReasonRemark = travelRemark.getText().toString();
            }

            Log.e("condition.isSingleTrip", condition.isSingleTrip + "");
            // 第二段 回程
            if (!condition.isSingleTrip) {
                // The return leg swaps the cities and uses the back date; searchType "D" marks a
                // round trip and "S" a single one.
                String[] departCity2Str = new String[3];
                departCity2Str[0] = condition.arriveCity.name;
                departCity2Str[1] = condition.arriveCity.code;
                departCity2Str[2] = condition.arriveCity.code;
                request.departCity2 = departCity2Str;
                String[] arriveCity2Str = new String[3];
                arriveCity2Str[0] = condition.departCity.name;
                arriveCity2Str[1] = condition.departCity.code;
                arriveCity2Str[2] = condition.departCity.code;
                request.arriveCity2 = arriveCity2Str;
                request.departDate2 = condition.backDate.format("YYYY-MM-DD");

            }
            if (!condition.isSingleTrip) {
                request.searchType = "D";
                FlightFirstRoute backRoute = FlightHelper.fillOrderFlight(getApplicationContext(), true, condition,
                        keeper.backListData, keeper.backFlightClass, keeper.backPolicyLowestPrice,
                        keeper.backPolicyLargestPrice);
                request.secRoute = backRoute;
            } else {
                request.searchType = "S";
            }
            GuestKeeper guestKeeper = GuestKeeper.getInstance();
            ArrayList<PersonModel> guests = guestKeeper.guests;
            ArrayList<FlightPassenger> array = new ArrayList<>();

            // Each guest gets the selected insurance model, the card marked "T" or else the first
            // card, insurance entries per route with insuranceNumber copies, a fixed Chinese
            // nationality, a CorpUID only for employees, and a cost-center item on public trips.
            for (PersonModel passengerModel : guests) {
                passengerModel.insurance = selectInsuranceModel;
                FlightPassenger passenger = new FlightPassenger();
                passenger.PassengerID = passengerModel.passengerId;
                passenger.Name = passengerModel.applyUserName;
                passenger.AgeType = 1;
                passenger.BirthDate = passengerModel.birthday;
                IDCardModel cardModel = null;

                for (IDCardModel cModel : passengerModel.cardList) {
                    if ("T".equals(cModel.isDefault)) {
                        cardModel = cModel;
                    }
                }
                if (cardModel == null && passengerModel.cardList.size() > 0) {
                    cardModel = passengerModel.cardList.get(0);
                }
                if (cardModel != null) {
                    passenger.CardType = StringUtils.getZHCardTypebyId(cardModel.cardType);
                    passenger.CardNumber = cardModel.cardNumber;
                }

                // Route 1 always gets an insurance entry when a model is set; round trips add the
                // same entry for route 2.
                ArrayList<FlightInsurance> flightInsurances = new ArrayList<>();
                if (passengerModel.insurance != null) {
                    FlightInsurance insurance = new FlightInsurance();
                    insurance.RouteIndex = 1;
                    insurance.InsuranceType = passengerModel.insurance.insurancePId;
                    insurance.InsuranceNum = insuranceNumber;
                    insurance.InsuranceUnitPrice = passengerModel.insurance.insOnePrice;
                    flightInsurances.add(insurance);
                    if (!condition.isSingleTrip) {
                        FlightInsurance insuranceBack = new FlightInsurance();
                        insuranceBack.RouteIndex = 2;
                        insuranceBack.InsuranceType = passengerModel.insurance.insurancePId;
                        insuranceBack.InsuranceNum = insuranceNumber;
                        insuranceBack.InsuranceUnitPrice = passengerModel.insurance.insOnePrice;
                        flightInsurances.add(insuranceBack);
                    }
                    passenger.orderInsurances = flightInsurances;
                }
                passenger.NationalityName = getString(R.string.China);
                passenger.NationalityCode = "CN";

                if (passengerModel.isEmployee) {
                    passenger.CorpUID = passengerModel.corpUID;
                } else {
                    passenger.CorpUID = null;
                }

                if (condition.isForPublic) {
                    ArrayList<FlightCostCenterItem> ja = new ArrayList<>();
                    CostCenterSelectItem item = passengerModel.costCenter;
                    if (item != null) {
                        FlightCostCenterItem costCenterItem = new FlightCostCenterItem();
                        costCenterItem.costID = item.id;
                        costCenterItem.CcValue = item.itemValue;
                        costCenterItem.CcIndex = 1;
                        ja.add(costCenterItem);
                        passenger.costCenterItems = ja;
                    }
                }

                array.add(passenger);
            }

            // Refreshes the guests' cost-center heads and ids in the shared keeper; the request
            // items were already built above.
            if (condition.isForPublic) {
                for (int i = 0; i < guestKeeper.guests.size(); i++) {
                    for (int j = 0; j < itemModel.size(); j++) {
                        if (guestKeeper.guests.get(i).costCenter.itemText.equals(itemModel.get(j).itemText)) {
                            guestKeeper.guests.get(i).costCenter.costHeads = itemModel.get(j).costHeads;
                            guestKeeper.guests.get(i).costId = itemModel.get(j).id;
                        }
                    }
                }
            }

            LogUtils.e("---DeliveryType--", array.toString());
            request.passengers = array;

            ArrayList<FlightContactModel> contactArray = new ArrayList<>();
            for (ContactModel model : contacts) {
                FlightContactModel contactModel = new FlightContactModel();
                contactModel.ContactID = model.passengerID;
                contactModel.UserName = model.userName;
                contactModel.Mobilephone = model.mobilephone;
                contactModel.Email = model.email;
                contactArray.add(contactModel);
            }
            request.contacts = contactArray;
            request.addition = (additional.getText() != null) ? additional.getText().toString().trim() : "";
            request.payType = getString(R.string.third_pay);

            if (userInfo.sourceFlag == 1) {
                // Maps the pay choice to "01" for self and "04" for the company.
                request.haoBaiPayWay = (payType == PAY_BY_SELF) ? "01" : "04"; // 支付类型
            }

            FlightDeliveryModel deliveryModel = new FlightDeliveryModel();
            // Without delivery the block carries -1 for IsNeed and DeliverType and zero or empty
            // values elsewhere.
            if (!isNeedReimbursement) {
                deliveryModel.IsNeed = -1;
                deliveryModel.Province = 0; // 省ID
                deliveryModel.DeliverType = -1;
                deliveryModel.City = 0; // 市ID
                deliveryModel.Canton = 0; // 区县ID
                deliveryModel.Address = ""; // 详细地址
                deliveryModel.ZipCode = ""; // 邮编
                deliveryModel.RecipientName = ""; // 收件人
                deliveryModel.AddID = 0;
                deliveryModel.Tel = ""; // 联系人电话
            } else {
                deliveryModel.IsNeed = 1; // 是否需要快递信息
                deliveryModel.DeliverType = deliveryType;

                // The delivery block is filled from the address model matching the chosen kind;
                // self-pickup only sends the address and phone.
                if (isRegular) {
                    deliveryModel.Province = deliveryAddressModel.ProvinceId; // 省ID
                    deliveryModel.City = deliveryAddressModel.CityId; // 市ID
                    deliveryModel.Canton = deliveryAddressModel.CantonId; // 区县ID
                    deliveryModel.Address = deliveryAddressModel.Address; // 详细地址
                    deliveryModel.ZipCode = deliveryAddressModel.ZipCode; // 邮编
                    deliveryModel.RecipientName = deliveryAddressModel.RecipientName; // 收件人
                    deliveryModel.AddID = deliveryAddressModel.ID;
                    deliveryModel.Tel = deliveryAddressModel.Tel; // 联系人电话
                    deliveryModel.Mobile = deliveryAddressModel.Mobile;// 联系人手机
                }
                if (isSelfTake) {
                    deliveryModel.Address = zqAddressModel.Address; // 详细地址

                    deliveryModel.Mobile = zqAddressModel.Phone;// 联系人手机
                }
                if (!isRegular && !isSelfTake) {
                    deliveryModel.Province = commonDeliveryAddress.provinceId; // 省ID
                    deliveryModel.City = commonDeliveryAddress.cityId; // 市ID
                    deliveryModel.Canton = commonDeliveryAddress.cantonId; // 区县ID
                    deliveryModel.Address = commonDeliveryAddress.address; // 详细地址
                    deliveryModel.ZipCode = commonDeliveryAddress.zipCode; // 邮编
                    deliveryModel.RecipientName = commonDeliveryAddress.receiver; // 收件人
                    deliveryModel.AddID = commonDeliveryAddress.addId;
                    deliveryModel.Tel = commonDeliveryAddress.tel; // 联系人电话
                    deliveryModel.Mobile = commonDeliveryAddress.mobile;// 联系人手机
                }
            }

            request.deliveryType = deliveryModel;

            // Public orders carry the executor's policy id and corporate uid.
            if (condition.isForPublic) {
                request.policyID = guestKeeper.executor.policyId;
                request.policyUID = guestKeeper.executor.corpUID;

            }
            request.mailCode = 0;

            request.UID = userInfo.uid;

            request.corpID = userInfo.corpID;
            request.deviceId = PreferencesKeeper.getDeviceId(getApplicationContext());
            // 0 is sent only after the user confirmed the 506 warning.
            request.checkPers = CheckPers ? 0 : 1;

            URLHelper.getInstance().getRequestUrl(BusinessEnum.BUSINESS_FLIGHT, "_1_2/NewSaveOnlineOrder1_2");

            // On success the stored policy reasons are cleared, the result screen gets the payment
            // data and a "date from-to class count" summary, and this task is finished after
            // refreshing user info.
            FlightBussinessHelper.saveFlightOrder(request, new ResponseCallback<SaveOnlineOrderResponse>() {
                public void onSuccess(SaveOnlineOrderResponse response) {
                    progressDialog.dismissAllowingStateLoss();

                    FlightDataKeeper keeper = FlightDataKeeper.getInstance();

                    keeper.clearReason();

                    Intent intent = new Intent(getApplicationContext(), OrderResultActivity.class);

                    // 跳到付款结果通用界面
                    // 准备支付所需要的信息
                    intent.putExtra("isSingleTrip", condition.isSingleTrip);
                    intent.putExtra("OTAType", keeper.departListData.OTAType);
                    intent.putExtra("orderId", response.returnID);
                    intent.putExtra("payType", payType);
                    intent.putExtra("amount", response.amount + "");
                    intent.putExtra("paySerialId", response.paySerialId);
                    intent.putExtra("payString", response.payString);
                    intent.putExtra("isApproval", isApproval);
                    // Uses the first returned order's timeADTK.
                    intent.putExtra("ADTK", response.orderList.get(0).timeADTK);
                    if (!condition.isSingleTrip) {
                        intent.putExtra("backOTAType", keeper.backListData.OTAType);
                    }
                    String departDate = String.format(new DateTime(condition.departDate.toString()).format("MM月DD日"));

                    String body = departDate + " " + condition.departCity.name + "-" + condition.arriveCity.name + " "
                            + flightClass + " "
                            + String.format(getString(R.string.passenger_count), GuestKeeper.getInstance().guests.size());

                    intent.putExtra("body", body);

                    startActivity(intent);

                    MobclickAgent.onEvent(getApplicationContext(), "submit_order_success", "Flight;-￥" + response.amount);

                    // finishAffinity exists from API 16; older versions only finish this activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    }
                    getUserInfo();

                    finish();

                }

                public void onFailure(int code, String errorMsg) {
                    progressDialog.dismissAllowingStateLoss();

                    // Code 506 asks the user to confirm and resubmits with CheckPers set; other
                    // failures show the message, or a default one, and log an analytics event.
                    if (code == 506) {
                        CheckPers = true;
                        showConfirmSubmit();
                    } else {
                        if (StringUtils.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.submit_order_failed);
                        }
                        ErrorInfoDialog dialog = new ErrorInfoDialog();
                        dialog.setErrorText(errorMsg);
                        dialog.show(getFragmentManager(), "");

                        MobclickAgent.onEvent(getApplicationContext(), "submit_order_failed", "flight: code:" + code
                                + ",msg:" + errorMsg);
                    }
                }
            });

        }
    }

    /**
     * Reloads the user info and stores the policy and corp ids so later screens use current
     * values.
     */
    private void getUserInfo() {
        UserInfoRequest request = new UserInfoRequest();
        UserBusinessHelper.getUserLoginInfo(request, new ResponseCallback<UserInfoResponse>() {
            public void onSuccess(UserInfoResponse response) {

                PreferencesKeeper.saveUserPolicyInfo(getApplicationContext(), response.policyID, response.corpID);
                CacheManager.getInstance().deleteUserInfo(getApplicationContext());
                CacheManager.getInstance().saveUserInfo(getApplicationContext(), response);

            }

            public void onFailure(int code, String errorMsg) {

                ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
            }

        });
    }

    private void showConfirmSubmit() {

        View view = LayoutInflater.from(this).inflate(R.layout.back_layout, null, false);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(R.string.flight_booking_order);
        MaterialDialog dialog = ViewHelper.buildNoTitleTextDialog(this, getString(R.string.flight_booking_order),
                new ViewHelper.OnPositiveBtnClickedListener() {
                    public void onPositiveBtnClicked(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Resubmits through submitOrder, which reruns isDataValid but not
                        // checkValue.
                        submitOrder();
                    }
                });
        dialog.show();

    }

    ZDepthShadowLayout insurance_view;
    TextView insurance_label;

    private void getInsurance() {


        GetInsuranceRequest request = new GetInsuranceRequest();
        UserBusinessHelper.getInsurance(request, new ResponseCallback<GetInsuranceResponse>() {
            public void onSuccess(GetInsuranceResponse response) {

                // Last step of the chain: the overlay goes, the product list is drawn only when
                // the search allows insurance, and passengers are rebuilt now that cost centers
                // have loaded.
                removeLoadingFragment();
                if ("T".equals(condition.insurancePolicy)) {

                    addInsurance(response.insurances);

                }

                setInsurancePrice();

                setTotalPrice();

                addPassenger();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                showErrorView(code, errorMsg);
            }

        });
    }

    /**
     * Filters the products and draws one row per remaining product with a selection switch;
     * zero-priced entries are dropped and make insurance optional, and a second 40-priced product
     * is folded into a one-or-two copy switch on the first 40 row.
     */
    public void addInsurance(ArrayList<GetInsuranceModel> insurances) {
        mIsMustBuyInsurance = true;
        int fourtyInsuranceCount = 0;
        ArrayList<GetInsuranceModel> mList = new ArrayList<>();
        for (int j = 0; j < insurances.size(); j++) {
            GetInsuranceModel model = insurances.get(j);
            // For example [0, 20, 40 (1 copy), 40 (2 copies)] ends with optional insurance, rows
            // for 20 and the first 40, and the count switch shown on the 40 row.
            if (model.insOnePrice == 0) {
                mIsMustBuyInsurance = false;
                continue;
            } else if (model.insOnePrice == 40) {
                mFourtyInsuraceCanBuyCount = (model.insuranceNumber == 1) ? FOURTY_INSURANCE_ONLY_ONE : FOURTY_INSURANCE_ONLY_TWO;
                fourtyInsuranceCount++;
                if (fourtyInsuranceCount == 2) {
                    mFourtyInsuraceCanBuyCount = FOURTY_INSURANCE_ONE_OR_TWO;
                    continue;
                }
            }
            mList.add(model);
        }


        // With no products left, both insurance containers are hidden.
        if (mList.size() == 0) {
            mLayoutFlightInsurance.setVisibility(View.GONE);
            insurance_view.setVisibility(View.GONE);
        } else {
            mLayoutFlightInsurance.setVisibility(View.VISIBLE);
            insurance_view.setVisibility(View.VISIBLE);
            mLayoutFlightInsurance.removeAllViews();

            for (int i = 0; i < mList.size(); i++) {
                final GetInsuranceModel getInsuranceModel = mList.get(i);

                View mViewInsuranceLayout = getLayoutInflater().inflate(R.layout.flight_insurance_item, null);
                TextView mTvInsuranceIcon = (TextView) mViewInsuranceLayout.findViewById(R.id.insurance_icon);
                TextView mTvInsuranceType = (TextView) mViewInsuranceLayout.findViewById(R.id.insurance_type);
                TextView mTvInsuranceInfo = (TextView) mViewInsuranceLayout.findViewById(R.id.insurance_info);

                TextView view1 = (TextView) mViewInsuranceLayout.findViewById(R.id.insurance_view);
                SwitchCompat mSwitchInsurance = (SwitchCompat) mViewInsuranceLayout.findViewById(R.id.insurance_switch);
                TextView mTvTowInsurance = (TextView) mViewInsuranceLayout.findViewById(R.id.tow_insurance);
                SwitchCompat countSwitch = (SwitchCompat) mViewInsuranceLayout.findViewById(R.id.insurance_count_switch);

                View mViewBtoom = mViewInsuranceLayout.findViewById(R.id.view_btoom);
                countSwitch.setTextOff(getString(R.string.insurance_count_one));
                countSwitch.setTextOn(getString(R.string.insurance_count_two));
                mSwitchInsurance.setTag(getInsuranceModel);
                if (i == mList.size() - 1) {
                    mViewBtoom.setVisibility(View.GONE);
                }

                // Mandatory insurance preselects the first row; the switch listener is attached
                // later, so the selection and copy count are set here directly.
                if (mIsMustBuyInsurance) {
                    if (i == 0) {
                        mSwitchInsurance.setChecked(true);
                        selectInsuranceModel = getInsuranceModel;
                        insuranceNumber = selectInsuranceModel.insuranceNumber;
                    }
                }
                if (mFourtyInsuraceCanBuyCount == FOURTY_INSURANCE_ONE_OR_TWO && getInsuranceModel.insOnePrice == 40) {

                    countSwitch.setVisibility(View.VISIBLE);
                }


                if (mIsMustBuyInsurance) {
                    insuanctMust.setVisibility(View.VISIBLE);
                } else {
                    insuanctMust.setVisibility(View.GONE);
                }
                //补充保险(个)
                if (mFourtyInsuraceCanBuyCount == FOURTY_INSURANCE_ONLY_TWO) {
                    // A 40 product limited to two copies shows a fixed "2" copies label instead of
                    // the count switch.
                    countSwitch.setVisibility(View.GONE);
                    if (mList.get(i).insOnePrice == 40) {
                        mTvTowInsurance.setVisibility(View.VISIBLE);
                        String s = "2" + getString(R.string.flight_copy);
                        mTvTowInsurance.setText("  " + s);
                    }
                }
                // The count switch sets the copies to 2 or 1 and recomputes prices;
                // updateInsuranceSelection enables it only while a 40-priced product is selected.
                countSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        if (b) {

                            insuranceNumber = 2;

                            setInsurancePrice();

                            setTotalPrice();
                        } else {

                            insuranceNumber = 1;

                            setInsurancePrice();
                            setTotalPrice();
                        }

                    }
                });

                // The main switch is handled by the activity's onCheckedChanged, which reads the
                // model from the tag.
                mSwitchInsurance.setOnCheckedChangeListener(this);

                GradientDrawable bgShape = (GradientDrawable) mTvInsuranceIcon.getBackground().mutate();
                if (getInsuranceModel.insOnePrice > 0) {
                    // The icon shows the first two characters of the price text, so 20 prints "20"
                    // from "20.0".
                    mTvInsuranceIcon.setText(Double.toString(getInsuranceModel.insOnePrice).substring(0, 2));
                    String s = "￥" + getInsuranceModel.insOnePrice + "/" + getString(R.string.flight_copy);
                    int index = s.lastIndexOf("/");
                    SpannableStringBuilder style = new SpannableStringBuilder(s);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_day)), index, s.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    SpannableString ss = new SpannableString(style);
                    ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString sss = new SpannableString(ss);

                    sss.setSpan(new AbsoluteSizeSpan(12, true), index, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvInsuranceType.setText(sss);
                } else {
                    mTvInsuranceIcon.setText(Double.toString(getInsuranceModel.insOnePrice).substring(0, 1));
                    mTvInsuranceType.setText(getString(R.string.not_buy_insurance));
                }


                int random = -(int) ((Math.random() * 0x00FFFFFF) + 1);

                // Prices 20, 30 and 40 show the coverage amount and validity; others keep the
                // layout's default text.
                switch ((int) getInsuranceModel.insOnePrice) {
                    case 0:
                        bgShape.setColor(random);
                        mTvInsuranceInfo.setText(" ");

                    case 20:
                        bgShape.setColor(random);
                        String s = String.format(getString(R.string.insurance_info), getInsuranceModel.insuredAmount, getInsuranceModel.validPeriod);
                        mTvInsuranceInfo.setText(s);
                        break;
                    case 30:
                        bgShape.setColor(random);
                        String s30 = String.format(getString(R.string.insurance_info), getInsuranceModel.insuredAmount, getInsuranceModel.validPeriod);
                        mTvInsuranceInfo.setText(s30);
                        break;

                    case 40:
                        bgShape.setColor(random);
                        String s40 = String.format(getString(R.string.insurance_info), getInsuranceModel.insuredAmount, getInsuranceModel.validPeriod);
                        mTvInsuranceInfo.setText(s40);
                        break;

                    default:
                        break;
                }

                mLayoutFlightInsurance.addView(mViewInsuranceLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    TextView insuranceNumberBtn;
    TextView backInsuranceNumberBtn;

    /**
     * Enables each count switch only when the selected product is priced 40, and when a switch
     * turns on, unchecks every other row so one product stays selected.
     */
    private void updateInsuranceSelection(CompoundButton button, boolean isChecked) {
        for (int i = 0; i < mLayoutFlightInsurance.getChildCount(); i++) {
            View view = mLayoutFlightInsurance.getChildAt(i);
            // 如果选择了20的保险，不可勾选2份按钮
            View insuranceCountSwitch = view.findViewById(R.id.insurance_count_switch);
            if (insuranceCountSwitch != null) {
                insuranceCountSwitch.setEnabled((selectInsuranceModel != null && selectInsuranceModel.insOnePrice == 40));
            }
            if (isChecked) {
                SwitchCompat mSwitchInsurance = (SwitchCompat) view.findViewById(R.id.insurance_switch);

                // Each unchecked row fires onCheckedChanged with false, which clears the selection
                // only if it belonged to that row.
                if (!button.isChecked() || button != mSwitchInsurance) {
                    mSwitchInsurance.setChecked(false);
                }
            }
        }
    }

    GetInsuranceModel selectInsuranceModel;

    /**
     * A checked switch selects its product and its default copy count; unchecking clears them only
     * when that product was selected, then exclusivity and prices are updated.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        GetInsuranceModel insuranceModel = (GetInsuranceModel) compoundButton.getTag();
        if (b) {
            selectInsuranceModel = insuranceModel;
            insuranceNumber = selectInsuranceModel.insuranceNumber;
        } else {
            if (selectInsuranceModel == insuranceModel) {
                selectInsuranceModel = null;
                insuranceNumber = 0;
            }
        }
        updateInsuranceSelection(compoundButton, b);
        setInsurancePrice();

        setTotalPrice();
    }

    /**
     * Removes the passenger editor and pops the back-stack entry added with it.
     */
    private void removeModifyPassengerFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ModifyPassengerFragment");
        if (fragment != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment)
                    .commitAllowingStateLoss();
            getFragmentManager().popBackStack();
            getSupportActionBar().setTitle(getString(R.string.fill_order));
            isShowModifyDown = false;
        }
    }

    private void removeLoadingFragment() {
        // Guards against removing an overlay that is no longer attached.
        if (loadingFragment.isAdded()) {
            loadingFragment.stopSpinning();
            getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Turns the loading overlay into an error view whose retry restarts the chain at loadData;
     * once the overlay has been removed nothing is shown.
     */
    private void showErrorView(int code, String errorMsg) {
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.defalut_error_msg);
        }

        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {
            LoadingFragment mLoadingFragment = (LoadingFragment) fragment;
            mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
                public void run() {
                    FlightFillOrderActivity.this.loadData(FlightFillOrderActivity.this.userInfo.corpID);
                }

            }, true);
        }
    }

    TextView travelGoalView;

    /**
     * Sets up the depart leg's three reason spinners and the texts explaining each policy breach;
     * each adapter starts with the days spinner's prompt, which is why onItemSelected subtracts 1.
     */
    public void flightPolicy(FlightPolicyRuleModel data) {
        TextView singleWayTitle = (TextView) findViewById(R.id.single_way_title);
        View preDaysReason = findViewById(R.id.day_reason);
        View priceReason = findViewById(R.id.price_reason);
        View discountReason = findViewById(R.id.discount_reason);
        TextView preDayReasonText = (TextView) findViewById(R.id.delay_text);
        TextView priceText = (TextView) findViewById(R.id.price_text);
        TextView discountText = (TextView) findViewById(R.id.discount_text);

        Spinner preDaySpinner = (Spinner) findViewById(R.id.spinner_days_reason);
        Spinner priceSpinner = (Spinner) findViewById(R.id.spinner_price_reason);
        Spinner discountSpinner = (Spinner) findViewById(R.id.spinner_dicount_reaosn);

        if (condition.isSingleTrip) {
            singleWayTitle.setText(getString(R.string.flight_single_way));
        } else {
            singleWayTitle.setText(getString(R.string.depart_tip));
        }

        if (data.policy != null) {
            ReasonAdapter daysReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : data.policy.preBookingReason) {
                daysReasonAdapter.add(model.reasonCode);
            }
            daysReasonAdapter.addAll();
            preDaySpinner.setAdapter(daysReasonAdapter);
            preDaySpinner.setOnItemSelectedListener(this);

            ReasonAdapter priceReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : data.policy.fltPriceReason) {
                priceReasonAdapter.add(model.reasonCode);
            }
            priceSpinner.setAdapter(priceReasonAdapter);
            priceSpinner.setOnItemSelectedListener(this);

            ReasonAdapter discountReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : data.policy.fltRateReason) {
                discountReasonAdapter.add(model.reasonCode);
            }
            discountSpinner.setAdapter(discountReasonAdapter);
            discountSpinner.setOnItemSelectedListener(this);

            FlightDataKeeper keeper = FlightDataKeeper.getInstance();

            // Previously chosen depart reasons are cleared so checkValue asks again.
            keeper.preDaysReason = null;
            keeper.priceReason = null;
            keeper.discountReason = null;

            // A legal item hides its row; an illegal one shows current value, policy limit and
            // policy name.
            if (data.isPreDaysLegal) {
                preDaysReason.setVisibility(View.GONE);
            } else {

                int currentPreDays = data.currentPreDays;
                String text = String.format(getString(R.string.flight_predays_reason), currentPreDays, data.policy.fltPreBookDays, data.policy.policyName);
                preDayReasonText.setText(text);
            }

            if (data.isPriceLegal) {
                priceReason.setVisibility(View.GONE);
            } else {
                int policyPrice = (int) data.policyPrice;
                String text = String.format(getString(R.string.flight_price_reason), (int) data.currentPrice, policyPrice, data.policy.policyName);
                priceText.setText(text);

            }

            if (data.isDiscountLegal) {
                discountReason.setVisibility(View.GONE);
            } else {
                // A discount of 10 or more prints the "无" text instead of a number.
                String text = String.format(getString(R.string.flight_discount_reason), data.currentDiscount >= 10 ? "无" : data.currentDiscount + "", Integer.toString(data.policy.discountRc), data.policy.policyName);
                discountText.setText(text);

            }

        }

    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the prompt; other positions map to the reason list at position - 1, for
        // example position 2 to index 1, and the chosen reason is stored per leg in
        // FlightDataKeeper for checkValue and the request.
        if (position == 0) {
            return;
        }

        FlightDataKeeper keeper = FlightDataKeeper.getInstance();
        switch (parent.getId()) {
            case R.id.spinner_days_reason:
                ReasonModel model = data.policy.preBookingReason.get(position - 1); // 减1是因为要剔除第一个TextView
                keeper.preDaysReason = model;
                break;
            case R.id.spinner_price_reason:
                ReasonModel model2 = data.policy.fltPriceReason.get(position - 1);
                keeper.priceReason = model2;
                break;
            case R.id.spinner_dicount_reaosn:
                ReasonModel model3 = data.policy.fltRateReason.get(position - 1);
                keeper.discountReason = model3;
                break;

            case R.id.back_spinner_days_reason:
                ReasonModel backModel = backData.policy.preBookingReason.get(position - 1); // 减1是因为要剔除第一个TextView
                keeper.backPreDaysReason = backModel;
                break;
            case R.id.back_spinner_price_reason:
                ReasonModel backModel1 = backData.policy.fltPriceReason.get(position - 1);
                keeper.backPriceReason = backModel1;
                break;
            case R.id.back_spinner_dicount_reaosn:
                ReasonModel backModel2 = backData.policy.fltRateReason.get(position - 1);
                keeper.backDiscountReason = backModel2;
                break;

            default:
                break;
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the soft keyboard for the window holding the given view.
     */
    public void hideInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    TextView boardingTitle;



    ZQAddressModel zqAddressModel;

    /**
     * For public trips with a policy, every illegal item on each leg needs a chosen reason and the
     * leg must allow booking; then every public passenger needs a cost center, and finally a
     * leader when approval is required, or a copy of mandatory insurance.
     */
    private boolean checkValue() {

        if (condition.isForPublic && condition.hasPolicy) {
            FlightDataKeeper keeper = FlightDataKeeper.getInstance();

            if (data != null) {
                if (!data.isPreDaysLegal && keeper.preDaysReason == null) {
                    showErrorDialog(getString(R.string.reason_predays_title));
                    return false;
                }
                if (!data.isPriceLegal && keeper.priceReason == null) {
                    showErrorDialog(getString(R.string.reason_price_title));
                    return false;
                }
                if (!data.isDiscountLegal && keeper.discountReason == null) {
                    showErrorDialog(getString(R.string.reason_discount_title));
                    return false;
                }

                // A leg is bookable only when isFltBooking is exactly "T".
                if (!"T".equals(data.isFltBooking)) {
                    showErrorDialog(getString(R.string.can_not_booking));
                    return false;
                }
            }

            if (backData != null && isBackTrip) {
                FlightDataKeeper backkeeper = FlightDataKeeper.getInstance();
                if (!backData.isPreDaysLegal && backkeeper.backPreDaysReason == null) {
                    showErrorDialog(getString(R.string.reason_predays_title));
                    return false;
                }
                if (!backData.isPriceLegal && backkeeper.backPriceReason == null) {
                    showErrorDialog(getString(R.string.reason_price_title));
                    return false;
                }
                if (!backData.isDiscountLegal && backkeeper.backDiscountReason == null) {

                    showErrorDialog(getString(R.string.reason_discount_title));
                    return false;
                }
                if (!"T".equals(backData.isFltBooking)) {
                    showErrorDialog(getString(R.string.can_not_booking));
                    return false;

                }
            }

        }
        if (condition.isForPublic) {
            ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;
            for (PersonModel p : guests) {
                if (p.costCenter == null) {
                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(p.applyUserName + getString(R.string.select_costCenter));
                    dialog.show(getFragmentManager(), "");


                    return false;
                }

            }

        }
        // The insurance check runs only when the approval check did not fail.
        if (condition.isForPublic && selectLeader.size() == 0 && isApproval) {

            showErrorDialog(getString(R.string.select_approval1));
            return false;
        } else if (insuranceNumber == 0 && mIsMustBuyInsurance) {

            showErrorDialog(getString(R.string.select_insurance));
            return false;
        }
        return true;
    }

    private void showErrorDialog(String msg) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(msg);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Stores the callback in mOnConfirmedListener.
     */
    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    public interface OnConfirmedListener {
        public void onConfirmed();
    }

    /**
     * Mirror of flightPolicy for the return leg: back_ spinner and text ids, and reasons stored in
     * the back fields of FlightDataKeeper.
     */
    public void backFlightPolicy(FlightPolicyRuleModel backData) {

        View preDaysReason = findViewById(R.id.back_day_reason);
        View priceReason = findViewById(R.id.back_price_reason);
        View discountReason = findViewById(R.id.back_discount_reason);
        TextView preDayReasonText = (TextView) findViewById(R.id.back_delay_text);
        TextView priceText = (TextView) findViewById(R.id.back_price_text);
        TextView discountText = (TextView) findViewById(R.id.back_discount_text);

        Spinner preDaySpinner = (Spinner) findViewById(R.id.back_spinner_days_reason);
        Spinner priceSpinner = (Spinner) findViewById(R.id.back_spinner_price_reason);
        Spinner discountSpinner = (Spinner) findViewById(R.id.back_spinner_dicount_reaosn);

        if (backData.policy != null) {
            ReasonAdapter daysReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : backData.policy.preBookingReason) {
                daysReasonAdapter.add(model.reasonCode);
            }
            daysReasonAdapter.addAll();
            preDaySpinner.setAdapter(daysReasonAdapter);
            preDaySpinner.setOnItemSelectedListener(this);

            ReasonAdapter priceReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : backData.policy.fltPriceReason) {
                priceReasonAdapter.add(model.reasonCode);
            }
            priceSpinner.setAdapter(priceReasonAdapter);
            priceSpinner.setOnItemSelectedListener(this);

            ReasonAdapter discountReasonAdapter = new ReasonAdapter(this, preDaySpinner.getPrompt().toString());
            for (ReasonModel model : backData.policy.fltRateReason) {
                discountReasonAdapter.add(model.reasonCode);
            }
            discountSpinner.setAdapter(discountReasonAdapter);
            discountSpinner.setOnItemSelectedListener(this);

            FlightDataKeeper keeper = FlightDataKeeper.getInstance();

            keeper.backPreDaysReason = null;
            keeper.backPriceReason = null;
            keeper.backDiscountReason = null;

            if (backData.isPreDaysLegal) {
                preDaysReason.setVisibility(View.GONE);
            } else {

                int currentPreDays = backData.currentPreDays;
                String text = String.format(getString(R.string.flight_predays_reason), currentPreDays, backData.policy.fltPreBookDays, backData.policy.policyName);
                preDayReasonText.setText(text);
            }

            if (backData.isPriceLegal) {
                priceReason.setVisibility(View.GONE);
            } else {
                int policyPrice = (int) backData.policyPrice;
                String text = String.format(getString(R.string.flight_price_reason), backData.currentPrice, policyPrice, backData.policy.policyName);
                priceText.setText(text);

            }

            if (backData.isDiscountLegal) {
                discountReason.setVisibility(View.GONE);
            } else {
                String text = String.format(getString(R.string.flight_discount_reason), backData.currentDiscount >= 10 ? "无" : backData.currentDiscount + "", Integer.toString(backData.policy.discountRc), backData.policy.policyName);
                discountText.setText(text);

            }

        }

    }

}
