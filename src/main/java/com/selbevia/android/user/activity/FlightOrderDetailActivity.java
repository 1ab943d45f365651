/*
 * Shows one flight order that is passed in the launching intent under the extra "data", and fills
 * a detail screen with its route, fare breakdown, passengers, contacts, delivery, approval,
 * policy-violation reasons, and change and refund history. onCreate binds every view, then runs
 * getCostCenter and initData in that order. initData reads the shared orderModel and stores the
 * first entry of its flights list in the field flight, which the refund dialog and the change-rule
 * text reuse later. A paid order, a successful cancel and an accepted refund request all end in
 * reloadListData, which sets result code 100 and finishes. The change form and the date picker are
 * fragments stacked over the layout, and two flags let the back key close them picker first, then
 * form.
 */
package com.selbevia.android.user.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.elrenor.zdepthshadowlayout.ZDepthShadowLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.flight.CancelOrderRequest;
import com.selbevia.android.business.flight.CancelOrderResponse;
import com.selbevia.android.business.flight.ChangeModel;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.FlightOrderPassengerModel;
import com.selbevia.android.business.flight.OrderFlightModel;
import com.selbevia.android.business.flight.RefundItem;
import com.selbevia.android.business.flight.RefundModel;
import com.selbevia.android.business.flight.SaveApplyRefundRequest;
import com.selbevia.android.business.flight.SaveApplyRefundResponse;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.fragment.ConfirmDialogFragment;
import com.selbevia.android.fragment.DatePickerFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.fragment.ApplyChangeFragment;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.user.model.ScheduletemViewModel;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Most fields are view handles bound once in onCreate. orderModel, flight, costResponse, list and
 * selectPassengerModel carry the state that the click handlers, dialogs and network callbacks
 * share.
 */
public class FlightOrderDetailActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "FlightOrderDetailFragment";
    /**
     * Asset font loaded by initData and applied to prices, times, the order number and the flight
     * number.
     */
    private String fontPath = "Roboto-Bold.ttf";
    ScrollView orderScrollView;
    View travelReasonLayout;
    TextView travelReasonView;
    TextView travelReasonRemarkView;
    TextView orderNumber;
    TextView serverfeetitle;
    TextView sendTicketFeetitle;
    TextView insuranceFeelabel;
    TextView status;
    TextView orderDate;
    TextView airLine;
    ImageView airLineLogo;
    TextView airLinenumber;
    TextView takeOffDate;
    TextView takeoffTime;
    TextView departAirtPort;
    TextView arriveTime;
    TextView arriveDate;
    TextView arriveAirPort;
    TextView className;
    TextView price;
    TextView orderAmountTitle;
    TextView orderAmount;
    LinearLayout contactorList;
    TextView boardingPrice;
    TextView boardingTitle;
    LinearLayout passengerList;
    View contorLayout;
    TextView taxPrice;
    View cancelBtn;
    TextView changeText;
    TextView serverfeePrice;
    TextView sendTicketPrice;
    LinearLayout extraMessageLayout;
    TextView extraMessage;
    TextView insuranceFeePrice;
    TextView deliveryAddress;
    TextView reasonDays;
    TextView reasonPrice;
    TextView reasonRate;
    TextView reasonTitle;
    LinearLayout reasonLayout;
    View reasonDaysView;
    View reasonPriceView;
    LinearLayout endorseListLayout;
    View otherLayout;
    View layout2;
    LinearLayout amountLayout;
    View returnBtn;
    View changeBtn;
    LinearLayout returnChangeLayout;
    LinearLayout changeMessageLayout;
    TextView flightNullView;
    View payBtn;
    TextView approvalStatus;
    TextView approvalName;
    TextView approvalRejectReason;
    TextView approvalRemark;
    View approvalLayout;
    View approvalRemarkLayout;
    View approvalRejectReasonLayout;
    TextView refundInfo;
    View refundLayout;
    LinearLayout refundList;
    LinearLayout orderCancelLayout;
    TextView orderCancelDate;
    View nullView;
    View myLine;
    View otherView;
    RelativeLayout costLayout;
    LinearLayout userLayout;
    LinearLayout ticketInfoLayout;
    LinearLayout flightChangeMessageLayout;
    ZDepthShadowLayout zDepthShadowLayout;
    ZDepthShadowLayout zdeTravelLayout;
    DatePickerFragment datePicker;
    ScheduletemViewModel viewModel;
    /**
     * Counts how many of the three violation-reason blocks initData filled in. Zero hides the
     * whole reason section.
     */
    int isEmpty = 0;
    FlightOrderModel orderModel;
    OrderFlightModel flight;
    /**
     * Replaced by getGuests once cost data is known, or by setData. getGuests returns null when no
     * cost response has arrived yet.
     */
    ArrayList<PersonModel> list = new ArrayList<>();
    /**
     * Passengers ticked in the refund dialog, in the order they were ticked. It is cleared each
     * time the dialog opens and read by refundTicketOrder to build the request.
     */
    ArrayList<FlightOrderPassengerModel> selectPassengerModel = new ArrayList<>();
    /**
     * Together with isDatePickerShown, this flag decides what onBackPressed closes. Both are set
     * by the show methods and cleared by the matching hide or remove method.
     */
    boolean isApplyChangeShown = false;
    boolean isDatePickerShown = false;
    FlightHelper flightHelper;
    /**
     * Cost-center data taken from the memory cache or fetched over the network. It stays null if
     * the request fails.
     */
    GetCorpCostResponse costResponse;
    @Override
    public void onClick(View v) {
        // Handles the four buttons that onCreate registers with this listener. Any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.pay_btn:
                // onCreate stored orderModel as this button's tag, so the order paid here is the
                // same object the screen shows.
                FlightOrderModel model = (FlightOrderModel) v.getTag();
                showPayView(model);
                break;
            case R.id.cancel_btn:
                // The cancel request is sent only from onConfirmed. Dismissing the confirmation
                // leaves the order untouched.
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setText(getString(R.string.cancel_order_confirm_text));
                dialog.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
                    @Override
                    public void onConfirmed() {
                        cancelOrder();
                    }
                });
                dialog.show(getFragmentManager(), "");
                break;

            case R.id.return_btn:
                // Clearing first means ticks from an earlier, dismissed refund dialog do not carry
                // over into the new one.
                selectPassengerModel.clear();
                // A new dialog is built on every tap from the full passenger list. addRefundPerson
                // then leaves out the passengers that cannot be refunded.
                onCreateRefundDialog(orderModel.passengers).show();
                break;
            case R.id.change_btn:
                // The detail is reset to the top before the form is overlaid. The swallowing touch
                // listener set below is undone in removeApplyChangeFragment, which installs one
                // that returns false.
                orderScrollView.scrollTo(0, 0);
                // block scrolling of the detail while the change form is shown
                orderScrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                addApplyChangeFragment(orderModel);
                break;
        }
    }
    /**
     * Registers the success listener first, then asks PayManager whether model.payString can be
     * paid. If it can, the chosen list position picks the method: 0 is corporate pay with
     * payString, 1 is union pay with paySerialId, and 2 is the Alipay call with no argument. A
     * failed check shows its error text in a dialog and offers no choice.
     */
    private void showPayView(final FlightOrderModel model) {
        // Declared final so that the nested listeners below all drive this same manager instance.
        final PayManager payMananger = new PayManager(this, 0);

        payMananger.addOnPaySuccessListener(new PayManager.OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                String title;
                if (isSuccess) {
                    // On success the buttons are hidden and the activity finishes through
                    // reloadListData. The result is shown as a toast, which outlives this activity.
                    title = "支付成功";
                    cancelBtn.setVisibility(View.GONE);
                    payBtn.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
                    reloadListData(model);
                    return;
                } else {
                    // On failure the activity stays open, and the dialog below shows the failure
                    // title.
                    title = "支付失败";
                }
                ViewHelper.buildNoTitleTextDialog(FlightOrderDetailActivity.this, title).show();
            }
        });
        payMananger.checkOrderCanPayWithPayString(model.payString, new PayManager.OnCheckCanPayDoneListener() {
            @Override
            public void onCheckCanPayDone(boolean canPay, boolean canUseCorpPay, String errorMsg) {
                if (!canPay) {
                    ViewHelper.buildNoTitleTextDialog(FlightOrderDetailActivity.this, errorMsg).show();
                } else {
                    // canUseCorpPay is handed to the dialog helper. The positions tested in the
                    // callback must match the order in which that helper lists the pay types.
                    ViewHelper.showSelectPayTypeDialog(getFragmentManager(), canUseCorpPay, new ViewHelper.OnListItemClickedListener() {
                        @Override
                        public void onListItemClicked(int pos, String value) {
                            if (pos == 0) {
                                payMananger.doCorpPay(model.payString);
                            }
                            if (pos == 1) {
                                payMananger.doUnionPay(model.paySerialId);
                            }
                            if (pos == 2) {
                                payMananger.doALiPay();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A missing "data" extra leaves orderModel null, which getCostCenter, on a cache hit, and
     * initData both read without a check. The intent must therefore always carry a
     * FlightOrderModel.
     */
    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_order_detail_layout);
        setUpToolbar();
        orderModel = (FlightOrderModel) getIntent().getSerializableExtra("data");
        getSupportActionBar().setTitle("");
        // The title is cleared and the bar made transparent, so the layout's own header shows
        // through.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        View placeHolderView = findViewById(R.id.place_holder_view);
        // From Lollipop on, the window draws under a transparent status bar. The placeholder is
        // made INVISIBLE so it keeps its height as room for that bar. On older versions GONE drops
        // the space altogether.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            placeHolderView.setVisibility(View.INVISIBLE);
        } else {
            placeHolderView.setVisibility(View.GONE);
        }
        orderScrollView = (ScrollView) findViewById(R.id.flight_order_scrollView);
        travelReasonLayout = findViewById(R.id.travel_reason_layout);
        zdeTravelLayout = (ZDepthShadowLayout) findViewById(R.id.zde_travel_layout);
        travelReasonView = (TextView) findViewById(R.id.travel_reason_view);
        travelReasonRemarkView = (TextView) findViewById(R.id.travel_reason_remark_view);
        orderNumber = (TextView) findViewById(R.id.order_id);
        serverfeetitle = (TextView) findViewById(R.id.serverfee_title);
        sendTicketFeetitle = (TextView) findViewById(R.id.sendTicketFee_title);
        insuranceFeelabel = (TextView) findViewById(R.id.insurance_label);
        status = (TextView) findViewById(R.id.status);
        orderDate = (TextView) findViewById(R.id.order_create_date);
        airLine = (TextView) findViewById(R.id.air_line);
        airLinenumber = (TextView) findViewById(R.id.air_linenumber);
        takeOffDate = (TextView) findViewById(R.id.take_off_date);
        takeoffTime = (TextView) findViewById(R.id.take_off_time);
        departAirtPort = (TextView) findViewById(R.id.take_off_city);
        arriveTime = (TextView) findViewById(R.id.arrive_time);
        arriveAirPort = (TextView) findViewById(R.id.arrive_airport);
        className = (TextView) findViewById(R.id.class_name);
        price = (TextView) findViewById(R.id.price);
        orderAmountTitle = (TextView) findViewById(R.id.order_amount_title);
        orderAmount = (TextView) findViewById(R.id.order_amount);
        contactorList = (LinearLayout) findViewById(R.id.contactor_list);
        boardingPrice = (TextView) findViewById(R.id.boarding_price);
        boardingTitle = (TextView) findViewById(R.id.boarding_title);
        passengerList = (LinearLayout) findViewById(R.id.passenger_list);
        contorLayout = findViewById(R.id.contactor_layout);
        taxPrice = (TextView) findViewById(R.id.tax_price);
        cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        changeText = (TextView) findViewById(R.id.tgq_text);
        serverfeePrice = (TextView) findViewById(R.id.serverfee_price);
        sendTicketPrice = (TextView) findViewById(R.id.sendTicketFee_price);
        extraMessageLayout = (LinearLayout) findViewById(R.id.extraMessage_layout);
        extraMessage = (TextView) findViewById(R.id.extraMessage);
        insuranceFeePrice = (TextView) findViewById(R.id.insuranceFee_price);
        deliveryAddress = (TextView) findViewById(R.id.deliveryAddress);
        reasonDays = (TextView) findViewById(R.id.reason_days);
        reasonPrice = (TextView) findViewById(R.id.reason_price);
        reasonRate = (TextView) findViewById(R.id.reason_rate);
        reasonTitle = (TextView) findViewById(R.id.reason_title);
        reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
        reasonDaysView = findViewById(R.id.reason_days_view);
        reasonPriceView = findViewById(R.id.reason_price_view);
        endorseListLayout = (LinearLayout) findViewById(R.id.endorseList_layout);
        otherLayout = findViewById(R.id.other_layout);
        layout2 = findViewById(R.id.layout2);
        amountLayout = (LinearLayout) findViewById(R.id.order_amount_layout);
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        changeBtn = findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(this);
        returnChangeLayout = (LinearLayout) findViewById(R.id.return_change_layout);
        changeMessageLayout = (LinearLayout) findViewById(R.id.changeMessage_layout);
        flightNullView = (TextView) findViewById(R.id.flight_null_view);
        payBtn = findViewById(R.id.pay_btn);
        // The tag is how onClick finds the order to pay.
        payBtn.setTag(orderModel);
        payBtn.setOnClickListener(this);
        approvalStatus = (TextView) findViewById(R.id.approval_status);
        approvalName = (TextView) findViewById(R.id.approval_name);
        approvalRejectReason = (TextView) findViewById(R.id.approval_rejectReason);
        approvalRemark = (TextView) findViewById(R.id.approval_remark);
        approvalLayout = findViewById(R.id.approval_layout);
        approvalRemarkLayout = findViewById(R.id.approval_remark_layout);
        approvalRejectReasonLayout = findViewById(R.id.approval_rejectReason_layout);
        refundInfo = (TextView) findViewById(R.id.refund_info);
        refundLayout = findViewById(R.id.refund_layout);
        refundList = (LinearLayout) findViewById(R.id.refund_list);
        orderCancelLayout = (LinearLayout) findViewById(R.id.order_cancel_layout);
        orderCancelDate = (TextView) findViewById(R.id.order_cancel_date);
        costLayout = (RelativeLayout) findViewById(R.id.flight_cost_layout);
        userLayout = (LinearLayout) findViewById(R.id.flight_user_layout);
        ticketInfoLayout = (LinearLayout) findViewById(R.id.flight_ticket_info_layout);
        flightChangeMessageLayout = (LinearLayout) findViewById(R.id.flight_changeMessage_layout);
        zDepthShadowLayout = (ZDepthShadowLayout) findViewById(R.id.zDepthShadowLayout_rect);
        // Only the first character of the release string is tested. A release starting with "5" or
        // "6" keeps the container's padding. Any other value loses it, such as one starting with
        // "4", "7", or "1" as in "10".
        if (!Build.VERSION.RELEASE.substring(0, 1).equals("5") && !Build.VERSION.RELEASE.substring(0, 1).equals("6")) {
            findViewById(R.id.layout_container2).setPadding(0, 0, 0, 0);
        }

        // getCostCenter must run before initData. On a cache hit it fills list right away.
        // Otherwise list is filled later by the network callback. initData itself does not read
        // list.
        getCostCenter();
        initData();
    }
    /**
     * Replaces viewModel, orderModel and list but redraws nothing. initData runs only from
     * onCreate, so a call after creation does not change what is on screen.
     */
    public void setData(ScheduletemViewModel data, ArrayList<PersonModel> list) {
        this.viewModel = data;
        orderModel = data.flightOrderModel;
        this.list = list;
    }
    /**
     * Same as the other overload, without touching viewModel. The views are not refreshed.
     */
    public void setData(FlightOrderModel order,ArrayList<PersonModel> list) {
        orderModel = order;
        this.list = list;
    }
    /**
     * The memory cache is keyed by the response class name. A hit fills costResponse and list at
     * once. A miss sends a request for the user's corporate id, and only onSuccess updates the
     * fields. onFailure leaves costResponse null and list unchanged.
     */
    private void getCostCenter() {
        ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(GetCorpCostResponse.class.getName());
        if (response != null) {
            costResponse = (GetCorpCostResponse) response;
            list = getGuests(orderModel);
        } else {
            GetCorpCostRequest costRequest = new GetCorpCostRequest();
            costRequest.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());
            UserBusinessHelper.getCorpCost(costRequest, new ResponseCallback<GetCorpCostResponse>() {
                @Override
                public void onSuccess(GetCorpCostResponse response) {
                    costResponse = response;
                    list = getGuests(orderModel);
                }
                @Override
                public void onFailure(int code, String errorMsg) {
                }
            });
        }
    }
    /**
     * Builds one PersonModel per passenger, copying approvalType and the name. It then scans the
     * items of the first cost center for one whose id equals the passenger's costCenterID. A match
     * copies costHeads and the id, and a later match overwrites an earlier one. If costResponse is
     * null it returns null. With no passengers it returns an empty list.
     */
    public ArrayList<PersonModel> getGuests(FlightOrderModel model) {
        ArrayList<PersonModel> list;
        if (costResponse == null) {
            list = null;
        } else {
            // Only the first flight's violation codes are consulted.
            OrderFlightModel order = model.flights.get(0);
            list = new ArrayList<>();
            for (int i = 0; i < model.passengers.size(); i++) {
                PersonModel person = new PersonModel();
                person.approvalType = model.passengers.get(i).approvalType;
                person.userName = model.passengers.get(i).passengerName;
                person.costCenter = new CostCenterSelectItem();
                // costCenters must hold at least one entry, because get(0) on an empty list
                // throws.
                for (int j = 0; j < costResponse.costCenters.get(0).selecteItems.size(); j++) {
                    CostCenterSelectItem costCenterModel = costResponse.costCenters.get(0).selecteItems.get(j);
                    if (model.passengers.get(i).costCenterID == costCenterModel.id) {
                        person.costCenter.costHeads = costCenterModel.costHeads;
                        person.costId = costCenterModel.id;
                    }
                    // On every pass of the inner loop the shared GuestKeeper is cleared and
                    // isLegal is set to false when any of the three violation codes is non-empty.
                    // After the loop its state reflects only those codes. An empty item list never
                    // touches it.
                    GuestKeeper guestKeeper = GuestKeeper.getInstance();
                    guestKeeper.clear();
                    if (order.rCofDaysCode != null && !order.rCofDaysCode.equals("")) {
                        guestKeeper.isLegal = false;
                    }
                    if (order.rCofPriceCode != null && !order.rCofPriceCode.equals("")) {
                        guestKeeper.isLegal = false;
                    }
                    if (order.rCofRateCode != null && !order.rCofRateCode.equals("")) {
                        guestKeeper.isLegal = false;
                    }
                }
                list.add(person);
            }
        }
        return list;
    }

    /**
     * Fills every section from orderModel and flight. Later steps override earlier ones: the
     * fee-slot blocks relabel rows set just before, and the statusStr checks near the end override
     * the cancel-button rule. Reordering these steps changes what the screen shows.
     */
    private void initData() {
        Typeface bTP = Typeface.createFromAsset(getAssets(), fontPath);
        flightHelper = new FlightHelper();
        orderNumber.setText(String.format(getString(R.string.order_number), orderModel.id));
        orderNumber.setTypeface(bTP);
        status.setText(orderModel.statusStr);
        DateTime checkInDate = new DateTime(orderModel.orderDate);
        String str = orderModel.orderDate;
        // orderDate is expected as a date, a space, then hh:mm:ss. The substring runs from the
        // space to three characters before the end, so " 14:30:00" becomes " 14:30", leading space
        // kept. A value with no space makes indexOf return -1 and substring throw.
        String newStr = str.substring(str.indexOf(" "), str.length() - 3);
        if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
            // The month and day, in the locale's pattern, are joined with the hh:mm part cut
            // above.
            orderDate.setText(new StringBuilder().append(String.format(checkInDate.format("MM-DD"))).append(newStr).toString());
        } else {
            orderDate.setText(new StringBuilder().append(String.format(checkInDate.format("MM月DD日"))).append(newStr).toString());
        }
        // The amount is turned into text by string concatenation, so that the String overload of
        // getPriceString is used.
        String amount=""+orderModel.amount;
        orderAmount.setText(StringUtils.getPriceString(getApplicationContext(),amount));
        orderAmount.setTypeface(bTP);
        // The first flight is cached in the field flight for setChangeTextRule, the violation
        // reasons and the refund dialog.
        flight = orderModel.flights.get(0);
        airLine.setText(orderModel.airLineName);
        airLinenumber.setText(flight.flight);
        airLinenumber.setTypeface(bTP);
        DateTime checkOffDate = new DateTime(orderModel.takeOffDate);
        // Drops the year. Characters run from index 5 up to the length of the raw date's string
        // form, so a ten-character date yields MM-DD.
        takeOffDate.setText(String.format(checkOffDate.format("YYYY-MM-DD")).substring(5, checkOffDate.toString().length()));
        takeoffTime.setText(orderModel.takeOffTime);
        takeoffTime.setTypeface(bTP);
        DateTime checkInDate1 = new DateTime(orderModel.arriveDate);
        arriveTime.setText(orderModel.arriveTime);
        arriveTime.setTypeface(bTP);
        departAirtPort.setText(flight.dCityName + orderModel.dAirPortName + flight.departAirportBuilding);
        arriveAirPort.setText(flight.aCityName + orderModel.aAirPortName + flight.arriveAirportBuilding);
        String boardingAmount=""+orderModel.checkAmount;
        // The last character of privceRate is cut off before parsing. A value like 8.5 followed by
        // one unit character parses as 8.5. An empty string makes substring(0, -1) throw.
        String priceRate=flight.privceRate;
        String rate=priceRate.substring(0,priceRate.length()-1);

        float discount = Float.valueOf(rate);
        // The text is className, a backslash, subClass, a space, then the discount. In non-English
        // locales everything from the first space onward is colored gray. A space inside className
        // would move the start of that span earlier.
        String text=orderModel.className+"\\"+flight.subClass+" "+StringUtils.getDiscountByLanguage(discount,getApplicationContext())  ;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int index = text.indexOf(" ");
        if (!CommonHelper.isEnlishLanuage(getApplicationContext())) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_9)), index, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        className.setText(style);
        price.setText(StringUtils.getPriceString(getApplicationContext(), flight.price));


        price.setTypeface(bTP);
        addPassenger(orderModel.passengers);
        if (orderModel.contacts != null) {
            addContact(orderModel.contacts);
        }
        // Status 2 or lower shows cancel. The pending-approval statusStr check further down can
        // hide it again.
        if(orderModel.status <= 2){
            cancelBtn.setVisibility(View.VISIBLE);
        }else{
            cancelBtn.setVisibility(View.GONE);
        }
        taxPrice.setText(StringUtils.getPriceString(getApplicationContext(), flight.tax));
        taxPrice.setTypeface(bTP);
        setChangeTextRule();

        // The approval card is filled only when an approver name exists. With approvalStatus -1
        // the card stays visible but unfilled. With no approver name the card is hidden.
        if (orderModel.approvalUserName != null) {
            if (orderModel.approvalStatus != -1) {
                String time = "";
                if (orderModel.approvalStatus != 0) {
                    // approvalTime carries epoch milliseconds between the first "(" and the first
                    // ")". For example, "(123456)" parses to 123456 ms. A value without both
                    // brackets makes substring throw.
                    String dateString = orderModel.approvalTime.substring(orderModel.approvalTime.indexOf("(") + 1, orderModel.approvalTime.indexOf(")"));
                    long lTime = Long.parseLong(dateString);
                    Date createDate = new Date();
                    createDate.setTime(lTime);
                    time = DateUtils.formatDateWithTime(createDate);
                }
                if(!time.equals("")){
                }

                approvalName.setText(":" + orderModel.approvalUserName);
                // Status values other than 0, 1 or 2 map to an empty string, so the row reads just
                // ":".
                approvalStatus.setText(":" + getApprovalStatus(orderModel.approvalStatus));
                if (orderModel.rejectReason != null && !orderModel.rejectReason.equals("")) {
                    approvalRejectReason.setText(":" + orderModel.rejectReason);
                    approvalRejectReasonLayout.setVisibility(View.VISIBLE);
                }
                if (orderModel.approvalRemark != null && !orderModel.approvalRemark.equals("")) {
                    approvalRemark.setText(":" + orderModel.approvalRemark);
                    approvalRemarkLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {
            approvalLayout.setVisibility(View.GONE);

        }
        // Each optional fee row below is shown only when its amount is positive. sendTicketFee and
        // serverFee are unboxed through floatValue, so a null value for either throws here.
        if (orderModel.checkAmount > 0) {
            boardingTitle.setText(getString(R.string.change_boarding_card));
            boardingTitle.setVisibility(View.VISIBLE);
            boardingPrice.setVisibility(View.VISIBLE);
            boardingPrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.checkAmount));
            boardingPrice.setTypeface(bTP);
        }
        if(orderModel.insuranceFee > 0){
            insuranceFeelabel.setVisibility(View.VISIBLE);
            insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.insuranceFee));
            insuranceFeePrice.setTypeface(bTP);
        }
        if(orderModel.sendTicketFee>0){
            sendTicketFeetitle.setVisibility(View.VISIBLE);
            sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
            sendTicketPrice.setTypeface(bTP);
        }
        if(orderModel.serverFee>0){
            serverfeetitle.setVisibility(View.VISIBLE);
            serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
            serverfeePrice.setTypeface(bTP);
        }
        if(orderModel.note!=null&&!orderModel.note.equals("")) {
            extraMessageLayout.setVisibility(View.VISIBLE);
            extraMessage.setText(orderModel.note);
        }

        // When insurance is charged, the delivery and service rows get their standard labels again
        // and their prices are redrawn.
        if(orderModel.insuranceFee>0){
            if(orderModel.sendTicketFee>0){
                String ducumentPrice = "￥"+orderModel.sendTicketFee;
                SpannableString ss = new SpannableString(ducumentPrice);
                sendTicketFeetitle.setText(getString(R.string.sendTicketFee_label));
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
            }
            if(orderModel.serverFee>0){
                String serviceFee="￥"+orderModel.serverFee;
                SpannableString serverFeeStr=new SpannableString(serviceFee);
                serverfeetitle.setText(getString(R.string.service_fee));
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
            }
        }
        if (orderModel.sendTicketFee>0&&orderModel.serverFee>0) {
            String serviceFee="￥"+orderModel.serverFee;
            SpannableString serverFeeStr=new SpannableString(serviceFee);
            serverfeetitle.setText(getString(R.string.service_fee));
            serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
        }


        // One block per mix of zero and non-zero fees. The fixed rows insurance, service, delivery
        // and boarding act as slots, filled in that order, and the order total moves into the
        // first free slot while its own row is hidden. For example, insurance 0, service 20,
        // delivery 10 and no boarding fee: the insurance slot shows service 20, the service slot
        // shows delivery 10, and the delivery slot shows the total. When all three fees are
        // non-zero none of these blocks runs.
        if(orderModel.insuranceFee==0&&orderModel.serverFee.floatValue()!=0&&orderModel.sendTicketFee.floatValue()!=0){
            if(orderModel.checkAmount==0){
                insuranceFeelabel.setText(R.string.service_fee);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
                insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(R.string.sendTicketFee_label);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
                serverfeePrice.setTypeface(bTP);
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                sendTicketPrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
            }else {
                insuranceFeelabel.setText(R.string.service_fee);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
                insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(R.string.sendTicketFee_label);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
                serverfeePrice.setTypeface(bTP);
                sendTicketFeetitle.setText(getString(R.string.change_boarding_card));
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                sendTicketPrice.setTypeface(bTP);
                boardingTitle.setText(R.string.order_total);
                boardingPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                boardingPrice.setTypeface(bTP);
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
            }
        }
        // Insurance and delivery are charged, with no service fee. The insurance row keeps its own
        // value, delivery moves up into the service slot, and the total or the boarding amount
        // takes the delivery slot.
        if(orderModel.insuranceFee!=0&&orderModel.serverFee.floatValue()==0&&orderModel.sendTicketFee.floatValue()!=0){
            if (orderModel.checkAmount==0) {
                serverfeetitle.setText(R.string.sendTicketFee_label);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
                serverfeePrice.setTypeface(bTP);
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                sendTicketPrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
            }else {
                serverfeetitle.setText(R.string.sendTicketFee_label);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
                serverfeePrice.setTypeface(bTP);
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
                sendTicketFeetitle.setText(getString(R.string.change_boarding_card));
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                sendTicketPrice.setTypeface(bTP);
                boardingTitle.setText(R.string.order_total);
                boardingPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                boardingPrice.setTypeface(bTP);
            }
        }
        // Insurance and service are charged, with no delivery fee. Those two rows already read
        // correctly, so only the total, and any boarding amount, are placed after them.
        if(orderModel.insuranceFee!=0&&orderModel.serverFee.floatValue()!=0&&orderModel.sendTicketFee.floatValue()==0){
            if(orderModel.checkAmount==0) {
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(), amount));
                sendTicketPrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
            }else {
                orderAmount.setVisibility(View.GONE);
                orderAmountTitle.setVisibility(View.GONE);
                boardingTitle.setText(R.string.order_total);
                boardingPrice.setText(StringUtils.getPriceString(getApplicationContext(), amount));
                boardingPrice.setTypeface(bTP);
                sendTicketFeetitle.setText(getString(R.string.change_boarding_card));
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(), boardingAmount));
                sendTicketPrice.setTypeface(bTP);

            }
        }
        // Only delivery is charged. Delivery moves into the insurance slot, the total into the
        // service slot, or into the delivery slot when a boarding amount takes the service slot.
        if(orderModel.insuranceFee==0&&orderModel.serverFee.floatValue()==0&&orderModel.sendTicketFee.floatValue()!=0){
            if (orderModel.checkAmount == 0) {
                insuranceFeelabel.setText(R.string.sendTicketFee_label);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
            insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(R.string.order_total);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                serverfeePrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
                sendTicketFeetitle.setVisibility(View.GONE);
            }else{
                insuranceFeelabel.setText(R.string.sendTicketFee_label);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.sendTicketFee.floatValue()));
            insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(getString(R.string.change_boarding_card));
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                serverfeePrice.setTypeface(bTP);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                sendTicketPrice.setTypeface(bTP);

            }
        }
        // Only insurance is charged. The service slot is made visible to hold the total, or to
        // hold the boarding amount with the total below it.
        if(orderModel.insuranceFee!=0&&orderModel.serverFee.floatValue()==0&&orderModel.sendTicketFee.floatValue()==0){
            if (orderModel.checkAmount==0) {
                serverfeetitle.setVisibility(View.VISIBLE);
                serverfeetitle.setText(R.string.order_total);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                serverfeePrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
                sendTicketFeetitle.setVisibility(View.GONE);
            }else{
                serverfeetitle.setText(getString(R.string.change_boarding_card));
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                serverfeePrice.setTypeface(bTP);
                serverfeetitle.setVisibility(View.VISIBLE);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketFeetitle.setVisibility(View.VISIBLE);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                sendTicketPrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
            }
        }


        // Only the service fee is charged. It moves into the insurance slot, and the total follows
        // in the next free slot.
        if(orderModel.insuranceFee==0&&orderModel.serverFee.floatValue()!=0&&orderModel.sendTicketFee.floatValue()==0){
            if(orderModel.checkAmount==0) {
                insuranceFeelabel.setText(R.string.service_fee);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
                insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(R.string.order_total);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                serverfeePrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
                sendTicketFeetitle.setVisibility(View.GONE);
            }else {
                insuranceFeelabel.setText(R.string.service_fee);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),orderModel.serverFee.floatValue()));
                insuranceFeePrice.setTypeface(bTP);
                serverfeetitle.setText(getString(R.string.change_boarding_card));
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                serverfeePrice.setTypeface(bTP);
                sendTicketFeetitle.setText(R.string.order_total);
                sendTicketPrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                sendTicketPrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
            }
        }
        // No extra fee at all. With no boarding amount the insurance slot shows the total and
        // layout2 is hidden. Otherwise the boarding row shows the boarding amount and the service
        // slot shows the total.
        if(orderModel.serverFee.floatValue()==0&&orderModel.sendTicketFee.floatValue()==0&&orderModel.insuranceFee==0){
            if(orderModel.checkAmount==0) {
                insuranceFeelabel.setText(R.string.order_total);
                insuranceFeePrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                insuranceFeePrice.setTypeface(bTP);
                layout2.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                sendTicketFeetitle.setVisibility(View.GONE);
            }
            else {
                boardingTitle.setVisibility(View.VISIBLE);
                boardingTitle.setText(getString(R.string.change_boarding_card));
                boardingPrice.setText(StringUtils.getPriceString(getApplicationContext(),boardingAmount));
                boardingPrice.setTypeface(bTP);
                serverfeetitle.setText(R.string.order_total);
                serverfeePrice.setText(StringUtils.getPriceString(getApplicationContext(),amount));
                serverfeePrice.setTypeface(bTP);
                amountLayout.setVisibility(View.GONE);
                sendTicketFeetitle.setVisibility(View.GONE);
            }
        }
        // deliverType -1 shows the no-delivery string. Otherwise city and district codes are
        // looked up in the local database. Type 2 shows only a mobile number and no status. Types
        // 0 and others show receiver, phone and delivery status, preferring the mobile number over
        // the landline.
        if(orderModel.contactor.deliverType!=-1) {
            DBHelper dbHelper = new DBHelper(this);
            String cityName = dbHelper.getDeliveryCityByCode(String.valueOf(orderModel.contactor.deliverCity));
            String cantonName = dbHelper.getDeliveryCantonsByCode(String.valueOf(orderModel.contactor.deliverDistricts));
            String deliverType="";
            String phone="";
            String status="";
            // Type 0 selects the prompt-delivery label, and every other type except 2 selects the
            // regular one.
            if(orderModel.contactor.deliverType!=2){
                if (orderModel.contactor.deliverType == 0) {
                    deliverType = getString(R.string.prompt_delivery);
                } else {
                    deliverType = getString(R.string.regular_delivery);
                }
                phone = getString(R.string.receiver_label) + ": " + orderModel.contactor.receiveName + "\n" +
                        getString(R.string.receiver_phone) + ": " + (orderModel.contactor.receiveMobile != null ? orderModel.contactor.receiveMobile : orderModel.contactor.receivePhone);
                status = getString(R.string.delivery_status) + ": " + (orderModel.contactor.deliverStatus == 0 ? getString(R.string.user_waiting_delivery) : getString(R.string.user_already_delivery));
            }else {
                deliverType=getString(R.string.user_itinerary_own);
                phone = getString(R.string.receiver_phone) + ": " + (orderModel.contactor.receiveMobile != null ? orderModel.contactor.receiveMobile : "");
            }
            String address = getString(R.string.delivery_type) + ": " + deliverType + "\n" +
                    getString(R.string.delivery_address) + ": " + cityName + cantonName + orderModel.contactor.deliverAddress + "\n" +
                    phone + "\n" +
                    status;
            // When status is empty (the self-pickup branch) the trailing newline after the phone
            // line is dropped.
            deliveryAddress.setText(address.endsWith("\n") ? address.substring(0, address.length() - 1) : address);
        }else{
            deliveryAddress.setText(getString(R.string.no_delvery));
        }
        // Days-in-advance reason. Both dates are parsed as yyyy-MM-dd, ignoring any time, and the
        // difference is divided by 86,400,000 ms, so an order on day D for take-off on D+3 gives
        // 3. A parse error is only logged, and the reason is neither filled in nor counted.
        if (flight.rCofDaysCode != null && !flight.rCofDaysCode.equals("")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date createOrder = df.parse("" + orderModel.orderDate);
                Date takeOffDate1 = df.parse("" + orderModel.takeOffDate);
                long day = (takeOffDate1.getTime() - createOrder.getTime()) / (24 * 60 * 60 * 1000);
                reasonDays.setText(getString(R.string.user_violation_type) + getString(R.string.user_advance_Reservation) + "\n" +
                        getString(R.string.user_violation_standard) + flight.rCofDays + getString(R.string.user_day) + "    " +
                        getString(R.string.user_actual_situation) + day + getString(R.string.user_day) + "\n" +
                        getString(R.string.select_reason1) + ":" + flight.rCofDaysCode + (flight.rCofDaysRemark != null && !flight.rCofDaysRemark.equals("") ? "\n" + getString(R.string.user_violation_memo) + flight.rCofDaysRemark : ""));
                isEmpty++;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The divider after the days reason is hidden when neither a price reason nor a rate
            // reason follows it.
            if ((flight.rCofPriceCode == null || flight.rCofPriceCode.equals("")) && (flight.rCofRateCode == null || flight.rCofRateCode.equals(""))) {
                reasonDaysView.setVisibility(View.GONE);
            }
        } else {
            reasonDays.setVisibility(View.GONE);
            reasonDaysView.setVisibility(View.GONE);
        }
        // Lowest-price reason: the allowed price set against the flight's actual price. A filled
        // reason adds to isEmpty.
        if (flight.rCofPriceCode != null && !flight.rCofPriceCode.equals("")) {
            reasonPrice.setText(getString(R.string.user_violation_type) + getString(R.string.user_price_reminder) + "\n" +
                    getString(R.string.user_violation_standard) + flight.rCofPrice + getString(R.string.yuan) + "    " + getString(R.string.user_actual_situation)+flight.price+getString(R.string.yuan)+"\n" +
                    getString(R.string.select_reason1) + ":" + flight.rCofPriceCode + (flight.rCofPriceRemark != null && !flight.rCofPriceRemark.equals("") ? "\n" + getString(R.string.user_violation_memo) + flight.rCofPriceRemark : ""));
            isEmpty++;
        } else {

            reasonPrice.setVisibility(View.GONE);
            reasonPriceView.setVisibility(View.GONE);

        }
        // Discount reason: the allowed rate set against the raw privceRate string. When absent,
        // the divider above it, reasonPriceView, is hidden as well.
        if (flight.rCofRateCode != null && !flight.rCofRateCode.equals("")) {
            reasonRate.setText(getString(R.string.user_violation_type) + getString(R.string.user_discount_limited) + "\n" +
                    getString(R.string.user_violation_standard) + flight.rCofRate + getString(R.string.discount) + "    " +
                    getString(R.string.user_actual_situation) + flight.privceRate + getString(R.string.discount) + "\n" +
                    getString(R.string.select_reason1) + ":" + flight.rCofRateCode + (flight.rCofRateRemark != null && !flight.rCofRateRemark.equals("") ? "\n" + getString(R.string.user_violation_memo) + flight.rCofRateRemark : ""));
            isEmpty++;
        } else {
            reasonPriceView.setVisibility(View.GONE);
            reasonRate.setVisibility(View.GONE);
        }
        // The section is hidden when no reason was filled or when the first passenger has no
        // customizeItem1, so reasons alone do not show it. passengers must be non-empty for
        // get(0).
        if (isEmpty == 0 || orderModel.passengers.get(0).customizeItem1==null) {
            reasonTitle.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.GONE);
        }
        // Only status 3 reveals the refund and change buttons.
        if (orderModel.status == 3) {
            returnChangeLayout.setVisibility(View.VISIBLE);
        }
        // A null changes list hides the whole change card. Any list, even an empty one, shows it
        // and appends its rows.
        if (orderModel.changes == null) {
            changeMessageLayout.setVisibility(View.GONE);
            zDepthShadowLayout.setVisibility(View.GONE);
            flightChangeMessageLayout.setVisibility(View.GONE);
        } else {
            changeMessageLayout.setVisibility(View.VISIBLE);
            zDepthShadowLayout.setVisibility(View.VISIBLE);
            flightChangeMessageLayout.setVisibility(View.VISIBLE);
            flightNullView.setVisibility(View.VISIBLE);
            addChangeList(orderModel.changes);
        }
        // The pay button depends on an exact match of statusStr with the literal below. The second
        // literal check then hides both pay and cancel, so it must come after the cancel rule set
        // earlier.
        if (orderModel.statusStr.equals("待支付")) {
            payBtn.setVisibility(View.VISIBLE);
        } else {
            payBtn.setVisibility(View.GONE);
        }
        if (orderModel.statusStr.equals("待审批")) {
            payBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
        // Refunds share the shadow card and header with the change history. Either list being
        // present makes them visible.
        if (orderModel.refunds != null) {
            refundLayout.setVisibility(View.VISIBLE);
            zDepthShadowLayout.setVisibility(View.VISIBLE);
            flightChangeMessageLayout.setVisibility(View.VISIBLE);
            flightNullView.setVisibility(View.VISIBLE);
            addRefundItem(orderModel.refunds);
        }
        travelReasonView.setText(orderModel.travelReasonCode);
        if(orderModel.travelReasonRemark!=null&&!orderModel.travelReasonRemark.equals("")){
            travelReasonRemarkView.setVisibility(View.VISIBLE);
            travelReasonRemarkView.setText(getString(R.string.remark)+":"+orderModel.travelReasonRemark);
        }else{
            travelReasonRemarkView.setVisibility(View.GONE);
        }
        // With no travel reason code, the whole travel-reason card is hidden.
        if(orderModel.travelReasonCode==null||orderModel.travelReasonCode.equals("")){
            zdeTravelLayout.setVisibility(View.GONE);
            travelReasonLayout.setVisibility(View.GONE);
        }
        // cancelTime carries milliseconds between brackets, parsed like approvalTime. The fixed
        // cut, 5 to 16 in English and 5 to 17 otherwise, depends on the length of
        // getDateFromLong5's output, and a shorter string makes it throw.
        if(orderModel.cancelTime!=null&&!orderModel.cancelTime.equals("")){
            String dateString = orderModel.cancelTime.substring(orderModel.cancelTime.indexOf("(") + 1, orderModel.cancelTime.indexOf(")"));
            long lTime = Long.parseLong(dateString);
            String flightDeDate = DateUtils.getDateFromLong5(lTime,getApplicationContext());
            if(CommonHelper.isEnlishLanuage(getApplicationContext())){
                orderCancelDate.setText(flightDeDate.substring(5, 16));
            }else {
                orderCancelDate.setText(flightDeDate.substring(5, 17));
            }
        }else {
            orderCancelLayout.setVisibility(View.GONE);
            orderCancelDate.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one row per refund to refundList without clearing it first. The divider under the
     * last row is hidden. The time comes from characters 11 to 16 of createDateStr, the hh:mm part
     * of a "date hh:mm:ss" string. Names are joined with a trailing comma, so A and B give "A,B,".
     * An empty refundItems list falls back to the refund's own PName.
     */
    public void addRefundItem(ArrayList<RefundModel> refundModels) {
        RefundModel refundModel;
        for (int i = 0; i < refundModels.size(); i++) {
            refundModel = refundModels.get(i);
            View view = getLayoutInflater().inflate(R.layout.refund_item, null, false);
            TextView refundDate = (TextView) view.findViewById(R.id.refund_date);
            TextView refundInfo = (TextView) view.findViewById(R.id.refund_info);
            TextView refundStatus = (TextView) view.findViewById(R.id.refund_status);
            TextView refundRemark = (TextView) view.findViewById(R.id.refund_marks);
            View line = (View) view.findViewById(R.id.line);
            if (i == refundModels.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            DateTime refundDate1 = new DateTime(refundModel.createDateStr);
            if (CommonHelper.isEnlishLanuage(getApplicationContext())) {
                refundDate.setText(String.format(refundDate1.format("YYYY-MM-DD")) + refundModel.createDateStr.substring(11, 16));
            } else {
                refundDate.setText(String.format(refundDate1.format("YYYY年MM月DD日")) + refundModel.createDateStr.substring(11, 16));
            }
            String refundPerson = "";
            if (refundModel.refundItems.size() > 0) {
                for (RefundItem refundItem : refundModel.refundItems) {
                    refundPerson = refundPerson + refundItem.PName + ",";
                }
            } else {
                refundPerson = refundModel.PName;
            }

            refundInfo.setText(getString(R.string.passenger) + ":" + refundPerson);
            refundStatus.setText(refundModel.refundStatusStr);
            refundRemark.setText(getString(R.string.remark) + ":" + refundModel.remark);
            refundList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps approval states 0, 1 and 2 to their strings. Any other value returns an empty string.
     */
    public String getApprovalStatus(int id) {
        String type = "";
        switch (id) {
            case 0:
                type = getString(R.string.user_wait_approve);
                break;
            case 1:
                type = getString(R.string.user_pass_approve);
                break;
            case 2:
                type = getString(R.string.user_failed_approve);
                break;
        }
        return type;
    }

    /**
     * Joins the refund, date-change and transfer rules, each followed by a newline and skipping
     * empty ones. A rule equal to the one just before it is skipped, but only neighbors are
     * compared: refund A, cDate B and transfer A print all three, while A, A, A prints "A" once.
     * With no rules the none string is shown.
     */
    private void setChangeTextRule() {
        StringBuilder sb = new StringBuilder();
        String refund = flight.refund;
        if (!StringUtils.isEmpty(refund)) {
            sb.append(refund).append("\n");
        }
        String cdate = flight.cDate;
        if (!StringUtils.isEmpty(cdate) && !cdate.equals(refund)) {
            sb.append(cdate).append("\n");
        }
        String transfer = flight.transfer;
        if (!StringUtils.isEmpty(transfer) && !transfer.equals(cdate)) {
            sb.append(transfer).append("\n");
        }
        String text = sb.toString();
        if (StringUtils.isEmpty(text)) {
            text = getString(R.string.none);
        }
        changeText.setText(text);
    }

    /**
     * The list is cleared before it is rebuilt. A null email shows as blank.
     */
    private void addContact(ArrayList<ContactModel> models) {
        contactorList.removeAllViews();
        ContactModel model;
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.flight_order_contact_item, null, false);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView phone = (TextView) itemView.findViewById(R.id.contact_phone);
            TextView email = (TextView) itemView.findViewById(R.id.contact_email);
            name.setText(model.userName);
            phone.setText(model.mobilephone);
            email.setText(model.email == null ? "" : model.email);
            contactorList.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Clears and rebuilds one row per passenger. A cardTypeName of "0", after trimming, shows the
     * ID-card string. Any other value is shown as is, and a null value throws. The seat_type view
     * receives cardTypeNumber. The info line appears only when customizeItem1 is set, and the
     * divider of the last row is hidden.
     */
    @SuppressLint("InflateParams")
    private void addPassenger(ArrayList<FlightOrderPassengerModel> models) {
        passengerList.removeAllViews();
        FlightOrderPassengerModel model;
        int i = (int) (getResources().getDimensionPixelSize(R.dimen.default_padding) * 4.4);
        for (int index = 0, len = models.size(); index < len; index++) {
            model = models.get(index);
            View itemView = getLayoutInflater().inflate(R.layout.flight_order_passenger_item, null, false);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView textname = ((TextView) itemView.findViewById(R.id.flight_card_name));
            textname.setVisibility(View.VISIBLE);
            TextView info = (TextView) itemView.findViewById(R.id.info);
            TextView cardNumber = ((TextView) itemView.findViewById(R.id.card_number));
            cardNumber.setVisibility(View.GONE);
            TextView seatType = ((TextView) itemView.findViewById(R.id.seat_type));
            View line = itemView.findViewById(R.id.line);
            String text = "";
            name.setText(model.passengerName);

            if("0".equals(model.cardTypeName.trim())){
                textname.setText(R.string.IDCard);
            }else{
                textname.setText(model.cardTypeName);
            }
            seatType.setText(model.cardTypeNumber);

            if (index == len - 1) {
                line.setVisibility(View.GONE);
            }
            if(model.customizeItem1!=null){
                text += String.format(getString(R.string.hotel_bed_width), model.customizeItem1);
                info.setText(getString(R.string.select_costCenter_hint)+"："+text);

            }else {
                info.setVisibility(View.GONE);
            }

            passengerList.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
    /**
     * Maps approval types 0, 1 and 2 to their strings. Other values return an empty string.
     */
    public String getApprovalType(int id){
        String type = "";
        switch (id){
            case 0:
                type = getString(R.string.user_no_approve);
                break;
            case 1:
                type = getString(R.string.user_trip_approve);
                break;
            case 2:
                type = getString(R.string.user_violation_approve);
                break;
        }
        return type;
    }
    /**
     * Shows a progress dialog and sends the order id with a fixed reason string. A response with
     * isSuccess == 1 hides pay and cancel, toasts, and finishes through reloadListData. Any other
     * value shows cancelError, or a default message when that is empty. A transport failure shows
     * errorMsg, or the same default.
     */
    private void cancelOrder() {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setInfo(getString(R.string.cancel_order_progress));
        dialog.show(getFragmentManager(), "");
        CancelOrderRequest cancelRequest = new CancelOrderRequest();
        cancelRequest.orderId = orderModel.id;
        cancelRequest.reason = getString(R.string.other_reason);
        FlightBussinessHelper.cancelOrder(cancelRequest, new ResponseCallback<CancelOrderResponse>() {
            @Override
            public void onSuccess(CancelOrderResponse response) {
                dialog.dismissAllowingStateLoss();
                if (response.isSuccess == 1) {
                    cancelBtn.setVisibility(View.GONE);
                    payBtn.setVisibility(View.GONE);
                    ViewHelper.showToast(getWindow().getDecorView(), R.string.cancel_order_success);
                    reloadListData(orderModel);
                } else {
                    if (StringUtils.isEmpty(response.cancelError)) {
                        showErrorDialog(getString(R.string.cancel_order_failed));
                    } else {
                        showErrorDialog(response.cancelError);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismiss();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.cancel_order_failed);
                }
                showErrorDialog(errorMsg);
            }
        });
    }

    /**
     * Closes the innermost overlay first: the date picker, then the change form. Only when neither
     * is shown does the activity handle back itself.
     */
    @Override
    public void onBackPressed() {
        if (isDatePickerShown) {
            hideDatePicker();
        } else if (isApplyChangeShown) {
            removeApplyChangeFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the ids of the ticked passengers in ticking order, taking orderId from the first one.
     * selectPassengerModel must be non-empty, which the positive-button check guarantees. Both
     * outcomes close the progress and refund dialogs, and success finishes with result 100.
     */
    private void refundTicketOrder(String remark, final MaterialDialog dialog) {
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_submit));
        progressDialog.show(getFragmentManager(), "");
        int[] passengersId = new int[selectPassengerModel.size()];
        for (int i = 0; i < selectPassengerModel.size(); i++) {
            passengersId[i] = selectPassengerModel.get(i).id;
        }
        SaveApplyRefundRequest saveApplyRefundRequest = new SaveApplyRefundRequest();
        saveApplyRefundRequest.orderId = selectPassengerModel.get(0).orderID;
        saveApplyRefundRequest.passengers = passengersId;
        saveApplyRefundRequest.remark = remark;
        FlightBussinessHelper.saveApplyRefund(saveApplyRefundRequest, new ResponseCallback<SaveApplyRefundResponse>() {
            @Override
            public void onSuccess(SaveApplyRefundResponse response) {
                progressDialog.dismissAllowingStateLoss();
                dialog.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.user_refund_access));
                reloadListData(orderModel);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                dialog.dismiss();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.select_refundticket_error);
                }
                showErrorDialog(errorMsg);
            }
        });
    }

    /**
     * Wires the form's date requests to showDataPicker and its finish event to
     * removeApplyChangeFragment. The tag "ApplyChangeFragment" must match the lookups in
     * removeApplyChangeFragment and in the picker's date callback, or the form can be neither
     * removed nor updated.
     */
    public void addApplyChangeFragment(FlightOrderModel model) {
        ApplyChangeFragment applyChangeFragment = new ApplyChangeFragment();
        applyChangeFragment.setOnDatePickerListener(new ApplyChangeFragment.OnDatePickerListener() {
            @Override
            public void onDatePicker(DateTime dateTime) {
                showDataPicker(dateTime);
            }
        });
        applyChangeFragment.setModel(model);
        applyChangeFragment.setOnFinishListener(new ApplyChangeFragment.OnFinishListener() {
            @Override
            public void onFinishListener() {
                removeApplyChangeFragment();
            }
        });
        // The form is added on top of layout_container2. The action bar switches to up-navigation
        // with the change title.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, 0)
                .add(R.id.layout_container2, applyChangeFragment, "ApplyChangeFragment")
                .commitAllowingStateLoss();
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_submit_title));
        isApplyChangeShown = true;
    }

    /**
     * The touch listener that returns false lets the scroll view scroll again. Removal is skipped
     * when no fragment carries the tag, but the title and the flag are reset either way.
     */
    public void removeApplyChangeFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ApplyChangeFragment");
        orderScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        getSupportActionBar().setTitle(getString(R.string.order_detail_title));
        isApplyChangeShown = false;
    }

    /**
     * The picker is created and added hidden in its own transaction, then shown in a second one so
     * the slide-in animation plays. Every call replaces the picker fragment with a new one.
     */
    private void showDataPicker(DateTime dateTime) {
        addDatePicker();
        datePicker.setSelectedDate(dateTime,null);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .show(datePicker)
                .commitAllowingStateLoss();
        isDatePickerShown = true;
    }

    /**
     * Any earlier picker is removed before a new one is made, so at most one is attached. Select
     * type 3 and single choice are fixed here. Picking a date sends only fromDate to the change
     * form, both formatted and raw, and ignores toDate.
     */
    private void addDatePicker() {
        if (datePicker != null) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        datePicker = new DatePickerFragment();
        datePicker.setSelectType(3);
        datePicker.setSingleChoice(true);
        datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime fromDate, DateTime toDate) {
                Fragment fragment = getFragmentManager().findFragmentByTag("ApplyChangeFragment");
                if (fragment != null) {
                    ApplyChangeFragment changeFragment = (ApplyChangeFragment) fragment;
                    changeFragment.setDatePicker(fromDate.format("YYYY年MM月DD日"), fromDate);
                }
                hideDatePicker();
            }
        });
        datePicker.setOnClickOutSideListener(new DatePickerFragment.OnClickOutsideListener() {
            @Override
            public void onClickOutside() {
                hideDatePicker();
            }
        });
        getFragmentManager().beginTransaction().add(R.id.date_picker_layout, datePicker, "DatePickerFragment")
                .hide(datePicker).commitAllowingStateLoss();
    }

    /**
     * datePicker must already exist. It is set only by addDatePicker, and onBackPressed calls this
     * only while isDatePickerShown is true.
     */
    public void hideDatePicker() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.slide_out_bottom)
                .hide(datePicker)
                .commitAllowingStateLoss();
        isDatePickerShown = false;
    }

    /**
     * The error dialog is shown with an empty tag, so several can stack on top of each other.
     */
    private void showErrorDialog(String errorString) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(errorString);
        dialog.show(getFragmentManager(), "");
    }
    /**
     * Every successful action ends here. The caller receives result code 100, and this screen
     * closes rather than redrawing.
     */
    private void reloadListData(FlightOrderModel orderModel) {
        setResult(100);
        finish();

    }
    /**
     * Appends one row per change, hiding the last row's divider. createTime holds milliseconds
     * between brackets, parsed like approvalTime. Each row's tap opens a detail dialog for its own
     * model, which is captured as final.
     */
    private void addChangeList(ArrayList<ChangeModel> models) {
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                final ChangeModel model = models.get(i);
                View view = getLayoutInflater().inflate(R.layout.flight_order_endorse_item, null, false);
                RelativeLayout switchLayout = (RelativeLayout) view.findViewById(R.id.switch_layout);
                TextView changeCreateTime = (TextView) view.findViewById(R.id.change_date);
                View line = (View) view.findViewById(R.id.line);
                if (i == models.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                String dateString = model.createTime.substring(model.createTime.indexOf("(") + 1, model.createTime.indexOf(")"));
                long lTime = Long.parseLong(dateString);
                Date createDate = new Date();
                createDate.setTime(lTime);
                String createTime = DateUtils.formatDateWithTime(createDate);
                changeCreateTime.setText(createTime);
                TextView changeStatus = (TextView) view.findViewById(R.id.change_status);
                changeStatus.setText(model.changeStatusStr);
                switchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCreateChangeInfo(model).show();
                    }
                });
                endorseListLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * autoDismiss(false) keeps the dialog open when validation fails, so OK must dismiss it itself
     * through refundTicketOrder, and Cancel dismisses it explicitly. The remark is checked before
     * the passenger selection. The flight's refund rule is shown at the bottom.
     */
    public Dialog onCreateRefundDialog(ArrayList<FlightOrderPassengerModel> flightOrderPassengerModels) {
        View view = (View) LayoutInflater.from(this).inflate(R.layout.flight_order_return_dialog, null, false);
        TextView refundBottom = (TextView) view.findViewById(R.id.refund_dialog_bottom_view);
        refundBottom.setText(flight.refund);
        final EditText ramark = (EditText) view.findViewById(R.id.remark_reason_edit);
        final LinearLayout passengerListRadio = (LinearLayout) view.findViewById(R.id.passengerList_layout);
        addRefundPerson(passengerListRadio, flightOrderPassengerModels);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.apply_refund);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.customView(view, false);
        builder.autoDismiss(false);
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
                if (ramark.getText().toString().trim().equals("")) {
                    ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog();
                    errorInfoDialog.setErrorText(getString(R.string.select_remark_error));
                    errorInfoDialog.show(getFragmentManager(), "");
                } else if (selectPassengerModel.size() == 0) {
                    ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog();
                    errorInfoDialog.setErrorText(getString(R.string.select_return_error));
                    errorInfoDialog.show(getFragmentManager(), "");
                } else {
                    refundTicketOrder(ramark.getText().toString().trim(), dialog);
                }
            }
        });
        return builder.build();
    }
    /**
     * Rebuilds the whole list on every toggle. The row click and the checkbox both flip the
     * passenger's membership in selectPassengerModel and then redraw. A selected box is checked
     * through post, after the new view is attached. An unselected one is cleared at once.
     */
    public void addRefundPerson(final LinearLayout linearLayout, final ArrayList<FlightOrderPassengerModel> flightOrderPassengerModels) {
        linearLayout.removeAllViews();
        for (final FlightOrderPassengerModel model : flightOrderPassengerModels) {
            // passengers with status 9 or 10 cannot be refunded
            if (model.status != 9 && model.status != 10) {
                View passengerItemView = LayoutInflater.from(this).inflate(R.layout.apply_change_item, null, false);
                TextView passengerName = (TextView) passengerItemView.findViewById(R.id.passenger_name);
                final CheckBox checkBox = (CheckBox) passengerItemView.findViewById(R.id.check_box);
                View content = passengerItemView.findViewById(R.id.content);
                passengerName.setText(model.passengerName);
                passengerItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectPassengerModel.contains(model)) {
                            selectPassengerModel.remove(model);
                        } else {
                            selectPassengerModel.add(model);
                        }
                        addRefundPerson(linearLayout, flightOrderPassengerModels);
                    }
                });
                checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
                    @Override
                    public void onCheck(CheckBox checkBox, boolean b) {
                        if (selectPassengerModel.contains(model)) {
                            selectPassengerModel.remove(model);
                        } else {
                            selectPassengerModel.add(model);
                        }
                        addRefundPerson(linearLayout, flightOrderPassengerModels);
                    }
                });
                if (selectPassengerModel.contains(model)) {
                    checkBox.post(new Runnable() {
                        @Override
                        public void run() {
                            checkBox.setChecked(true);
                        }
                    });
                } else {
                    checkBox.setChecked(false);
                }
                linearLayout.addView(passengerItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Builds a read-only dialog for one change request. The new-flight and fee block appears only
     * when changeStatus is 4. In it, class code Y or F picks its string, any other non-null code
     * picks business class, and null leaves the class blank. The airline is looked up from the
     * first two characters of changedFltNo.
     */
    public Dialog onCreateChangeInfo(ChangeModel model) {
        View convertView = (View) LayoutInflater.from(this).inflate(R.layout.flight_order_change_info_dialog, null, false);
        TextView hopeDate = (TextView) convertView.findViewById(R.id.hope_date);
        TextView hopeTime = (TextView) convertView.findViewById(R.id.hope_time);
        TextView hopeAirline = (TextView) convertView.findViewById(R.id.hope_airline);
        TextView hopeClass = (TextView) convertView.findViewById(R.id.hope_class);
        TextView changePassenger = (TextView) convertView.findViewById(R.id.change_passenger);
        TextView endorseRemarks = (TextView) convertView.findViewById(R.id.endorse_remarks);
        TextView changePoundage = (TextView) convertView.findViewById(R.id.change_poundage);
        View newAirlineLayout = (View) convertView.findViewById(R.id.new_airline_layout);
        View changePoundageLayout = (View) convertView.findViewById(R.id.change_poundage_layout);
        TextView airTitle=(TextView)convertView.findViewById(R.id.air_title);
        airTitle.setText(getString(R.string.new_air)+":");
        hopeDate.setText(getString(R.string.user_expectations_date) + model.expDate);
        hopeTime.setText(getString(R.string.user_expectations_time) + (model.expTime != null ? model.expTime : getString(R.string.user_not_required)));
        hopeAirline.setText(getString(R.string.user_hope_airline) + FlightHelper.getAirLineName(model.expAirline));
        hopeClass.setText(getString(R.string.user_hope_class) + model.expClass);
        changePassenger.setText(getString(R.string.user_ticket_passenger) + model.passengerName);
        endorseRemarks.setText(getString(R.string.remark) + ":" + (model.note != null ? model.note : ""));
        if (model.changeStatus == 4) {
            // The fee line shows spread and changefee separated by a slash.
            changePoundage.setText(getString(R.string.poundage_title) + model.spread + "/" + model.changefee);

            TextView airLine = (TextView) convertView.findViewById(R.id.air_line);
            TextView takeoffTime = (TextView) convertView.findViewById(R.id.take_off_time);
            TextView departAirPort = (TextView) convertView.findViewById(R.id.take_off_airport);
            TextView arriveTime = (TextView) convertView.findViewById(R.id.arrive_time);
            TextView arriveAirPort = (TextView) convertView.findViewById(R.id.arrive_airport);
            TextView view = (TextView) convertView.findViewById(R.id.duration);
            TextView className = (TextView) convertView.findViewById(R.id.class_name);
            String calssname = "";
            if (model.changeClass != null) {
                if (model.changeClass.equals("Y")) {
                    calssname = getString(R.string.coach_class);
                } else if (model.changeClass.equals("F")) {
                    calssname = getString(R.string.first_class_cabin);
                } else {
                    calssname = getString(R.string.business_class);
                }
            }
            String airLineCode = "";
            if (model.changedFltNo != null) {
                if ((model.changedFltNo).length() >= 2) {
                    airLineCode = model.changedFltNo.substring(0, 2);
                } else {
                    airLineCode = model.changedFltNo;
                }
            }
            FlightHelper.getAirLineLogoByCode(airLineCode.toLowerCase());
            String airlineName = FlightHelper.getAirLineName(airLineCode);
            airLine.setText(airlineName + model.changedFltNo);
            // Replacing the space puts the date and the time of the new flight on separate lines.
            takeoffTime.setText(model.changedTimeStr.replace(" ", "\n"));
            departAirPort.setText(model.changePortName);

            arriveTime.setText(model.changeArrivalTimeStr.replace(" ", "\n"));
            arriveAirPort.setText(model.changeArrPortName);
            className.setText(calssname + "\\" + model.changeSubClass);
            newAirlineLayout.setVisibility(View.VISIBLE);
            changePoundageLayout.setVisibility(View.VISIBLE);

        } else {

            newAirlineLayout.setVisibility(View.GONE);

            changePoundageLayout.setVisibility(View.GONE);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.change_title);
        builder.positiveText(R.string.ok);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.customView(convertView, false);
        return builder.build();
    }
}
