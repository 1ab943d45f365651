/*
 * Builds and submits a hotel booking order from the room, search condition, price policy, image
 * and optional corporate policy passed in the launching Intent. Guests live in the shared
 * GuestKeeper list: addConsumers draws it as rows, and reloadConsumersData turns its size into a
 * room count and totals. Startup loads banks, contacts, cost centers and, for guaranteed
 * pay-at-hotel rooms, the guarantee policy behind a LoadingFragment, which is removed only when
 * cost centers arrive. Arrival time and room count feed checkNeedGuarantee, which shows or hides
 * the credit-card form. Submit runs checkValue, then a remote card check if a guarantee is needed,
 * then sends SubmitHotelOrderRequest and opens OrderResultActivity on success.
 */
package com.selbevia.android.hotel.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.hotel.GetGuaranteePolicyRequest;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksRequest;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksResponse;
import com.selbevia.android.business.hotel.HotelImageModel;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.business.hotel.SubmitHotelOrderGuest;
import com.selbevia.android.business.hotel.SubmitHotelOrderRequest;
import com.selbevia.android.business.hotel.SubmitHotelOrderResponse;
import com.selbevia.android.business.hotel.ValidateCreditCardRequest;
import com.selbevia.android.business.hotel.ValidateCreditCardResponse;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.flight.adapter.LabelSpinnerAdapter;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.fragment.CardValidityDateFragment;
import com.selbevia.android.hotel.fragment.HotelArriveTimeDialog;
import com.selbevia.android.hotel.fragment.HotelConsumerModifyFragment;
import com.selbevia.android.hotel.fragment.HotelRoomCountDialog;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.hotel.model.CreditCardInfoModel;
import com.selbevia.android.hotel.model.HotelBankModel;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.train.activity.TrainContactorActivity;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.AESUtils;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click listener and spinner listener, so onClick and onItemSelected
 * switch on view ids to tell the widgets apart.
 */
public class HotelOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * AES key that encrypt hands to AESUtils.encryptByAES for each credit-card field placed in the
     * order request.
     */
    private static final String KEY = "12345678901234567890123456789012";
    String encryptKey;

    /**
     * Hour of arrival. checkTime replaces the initial 18 with minArriveTime in onCreate. Values
     * above 23 are shown by setArriveTime as hours of the next day.
     */
    int arriveTime = 18;
    /**
     * Rooms to book. reloadConsumersData derives it from the guest count, and the room-count
     * dialog may change it within minRoomCount..maxRoomCount.
     */
    int roomCount = 1;
    int minRoomCount = 1;
    int maxRoomCount = 1;
    /**
     * Nightly price for one room: the first night's salePrice for a one-night stay, otherwise
     * avgPrice parsed as a float.
     */
    float roomPrice;
    /**
     * Per-room, per-night fee from the price policy. setAmount adds it to roomPrice before
     * multiplying.
     */
    float serviceFee = 0;
    /**
     * Total last computed by setAmount. It is passed as a string extra to OrderResultActivity and
     * included in the analytics event.
     */
    float amount;

    boolean isFirst = true;
    /**
     * Reset to false by createDialog and returned from it, so onBackPressed never reaches
     * super.onBackPressed through it.
     */
    boolean defaut;
    UserInfoResponse userInfo;
    ContactModel contact;

    /**
     * Starts with the logged-in user from addContact and is extended with the company contacts
     * that getContact loads.
     */
    ArrayList<ContactModel> contacts = new ArrayList<>();

    /**
     * Toolbar items bound in onCreateOptionsMenu. updateOptionMenu shows doneItem only when
     * hasMenu is true and always hides searchItem.
     */
    MenuItem doneItem;
    MenuItem searchItem;
    boolean hasMenu = false;
    /**
     * While true, onBackPressed does nothing at all.
     */
    boolean isShowModifyDown = false;

    /**
     * Sent to the guest picker as the "orderType" extra. onActivityResult treats it as the result
     * code meaning the guest list changed.
     */
    private static final int orderType = 888;
    /**
     * Bank picked in spinner_bank. mylist holds each bank's categoryName in banksList order, so
     * selectedBankIndex also indexes banksList.
     */
    int selectedBankIndex;
    String selectedBank;
    String[] mylist;
    ArrayList<HotelBankModel> banksList = new ArrayList<>();
    Spinner mSpinnerBank;
    TextView mValidityDate;

    /**
     * Null until getCostCenter succeeds. addConsumers reads only the first cost-center group from
     * it when it fills in default cost centers.
     */
    GetCorpCostResponse costResponse;

    View mScrollView;
    View guaranteeLayout;
    TextView guaranteeText;
    TextView guaranteeAmount;

    View creditCardLayout;

    /**
     * Earliest hour the arrival dialog allows: 12, or the next hour when check-in is today and
     * that hour is later.
     */
    int minArriveTime;
    HotelRoomModel roomModel;
    HotelConditionModel condition;
    HotelsRoomPricePolicie roomPolice;
    HotelImageModel hotelImage;
    CorpPolicyResponse corpPolicyResponse;

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the layout rows, the guest add and trash buttons, the submit
        // button and the card validity row.
        switch (v.getId()) {
            case R.id.arrive_time_layout:
                showTimePicker();
                break;

            case R.id.room_count_layout:
                showCountPicker();
                break;

            case R.id.edit_btn:
                showSelectConsumerFragment();
                break;

            case R.id.contactor_layout:
                toModifyContactPage();
                break;

            case R.id.trash:
                // The tag is the row's index in the guest list, set in addConsumers. Because pos
                // is an int, remove deletes by index. The rows and room count are then rebuilt
                // from the shorter list.
                int pos = (Integer) v.getTag();
                GuestKeeper.getInstance().guests.remove(pos);
                addConsumers();
                reloadConsumersData();
                break;

            case R.id.submit_btn:
                // The non-cancelable progress dialog stays up until a callback dismisses it. The
                // card is checked remotely only for guarantee type 1 when a guarantee is needed.
                // verifyCard calls submitOrder only after the card passes.
                if (checkValue()) {
                    final ProgressDialog submitOrderDialog = new ProgressDialog();
                    submitOrderDialog.setCancelable(false);
                    submitOrderDialog.setInfo(getString(R.string.submit));
                    submitOrderDialog.show(getFragmentManager(), "");
                    if (roomPolice.guaranteeType == 1 && isNeedGuarantee) {
                        verifyCard(submitOrderDialog);
                    } else {
                        submitOrder(submitOrderDialog);
                    }
                }
                break;

            case R.id.validity_layout:
                showDatePicker();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners report here, so the parent's id picks the branch.
        switch (parent.getId()) {
            case R.id.spinner_bank:
                selectedBank = mylist[position];
                selectedBankIndex = position;
                ViewHelper.hideInput(view);
                break;

            case R.id.spinner_price_reason:
                // Position 0 holds the prompt passed to ReasonAdapter, so reasons are shifted by
                // one. For example, position 2 selects hotelReason[1]. Picking the prompt again
                // leaves any earlier reason in place.
                if (position != 0) {
                    condition.selectedReason = corpPolicyResponse.hotelReason.get(position - 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Request code 1. onActivityResult reads the chosen contact from result code 2, whatever the
     * request code.
     */
    private void toModifyContactPage() {
        Intent intent = new Intent(getApplicationContext(), TrainContactorActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Binds views, reads the booking data from the Intent, fills the summary, and starts every
     * remote load. condition, roomModel and roomPolice are dereferenced without null checks, so
     * the caller must supply them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotel_order_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.fill_order);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hotel_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSpinnerBank = (Spinner) findViewById(R.id.spinner_bank);
        mSpinnerBank.setOnItemSelectedListener(this);
        mValidityDate = (TextView) findViewById(R.id.validity_text);
        findViewById(R.id.validity_layout).setOnClickListener(this);
        mCardNumber = (EditText) findViewById(R.id.card_number_text);
        mCVVText = (EditText) findViewById(R.id.cvv_text);
        mCardHolderName = (EditText) findViewById(R.id.card_holder_name);
        mCardHolderMobile = (EditText) findViewById(R.id.card_holder_mobile_text);
        mCardHolderId = (EditText) findViewById(R.id.holder_id_text);

        dcLayout = (LinearLayout) findViewById(R.id.dc_layout);

        // Starts the asynchronous bank request. Its success handler also calls getCostCenter.
        initBankSpinner();

        roomModel = getIntent().getParcelableExtra("room");
        condition = getIntent().getParcelableExtra("condition");
        roomPolice = getIntent().getParcelableExtra("roomPolice");
        hotelImage = getIntent().getParcelableExtra("hotelImage");

        ImageView hotelImageView = (ImageView) findViewById(R.id.hotel_image);
        // The image extra is optional. Picasso shows the default picture while loading and when
        // loading fails.
        if (hotelImage != null) {
            Picasso.with(getApplicationContext()).load(hotelImage.imageUrl).placeholder(R.drawable.default_hotel_pic).error(R.drawable.default_hotel_pic).into(hotelImageView);
        }

        mScrollView = findViewById(R.id.scroll_view);

        TextView hotelName = (TextView) findViewById(R.id.hotel_name);
        TextView checkDate = (TextView) findViewById(R.id.date);
        TextView stayNight = (TextView) findViewById(R.id.stay_night);
        TextView roomText = (TextView) findViewById(R.id.room);
        TextView price = (TextView) findViewById(R.id.price);

        RelativeLayout service_fee_layout = (RelativeLayout) findViewById(R.id.service_fee_layout);

        // Gives initial focus to the non-editable title rather than to one of the card EditTexts.
        hotelName.setFocusableInTouchMode(true);
        hotelName.requestFocus();
        hotelName.setText(getIntent().getStringExtra("name"));
        checkDate.setText(DateUtils.shortDate(condition.checkInDate, getApplicationContext()) + " - " +
                DateUtils.shortDate(condition.checkOutDate, getApplicationContext()));
        stayNight.setText(getString(R.string.hotel_in) + "  " + condition.checkDays + getString(R.string.night));
        roomText.setText(roomModel.roomName
                + roomPolice.policyName);
        // One night shows the first night's sale price. Longer stays show the average, prefixed by
        // the user_price label. The spans assume that label is four characters long: indexes 0 to
        // 3 get the small size and text_hotel_style, and index 4, the currency sign, is also
        // shrunk to 12sp.
        if (condition.checkDays == 1) {
            roomPrice = roomPolice.priceInfo.get(0).salePrice;
            SpannableString ss = new SpannableString(getString(R.string.rmb) + roomPrice);
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(ss);
        } else {
            roomPrice = Float.valueOf(roomPolice.avgPrice);
            SpannableString ss = new SpannableString(getString(R.string.user_price) + getString(R.string.rmb) + roomPrice);

            ss.setSpan(new AbsoluteSizeSpan(12, true), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(this, R.style.text_hotel_style), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(ss);
        }


        // A non-null corporate policy response means the room is outside policy. The reason card
        // is then shown and checkValue requires a reason.
        corpPolicyResponse = (CorpPolicyResponse) getIntent().getSerializableExtra("corpPolicyResponse");
        int policyPrice = getIntent().getIntExtra("policyPrice", 0);
        Log.e("corpPolicyResponse", "" + corpPolicyResponse);

        reasonLayout = findViewById(R.id.reason_card_view);
        if (corpPolicyResponse == null) {
            reasonLayout.setVisibility(View.GONE);
        } else {
            reasonLayout.setVisibility(View.VISIBLE);
            TextView priceText = (TextView) findViewById(R.id.price_text);
            Spinner priceSpinner = (Spinner) findViewById(R.id.spinner_price_reason);

            // The rule text is filled with the room price, the policy name and the policyPrice
            // extra, which defaults to 0 when absent.
            String text = String.format(getString(R.string.policy_rule_title),
                    String.valueOf(roomPrice),
                    corpPolicyResponse.policyName,
                    policyPrice);
            priceText.setText(text);

            priceReasonAdapter = new ReasonAdapter(this, getString(R.string.select_reason));
            // Reason codes are added in hotelReason order. onItemSelected relies on this when it
            // maps a position back to a ReasonModel.
            for (ReasonModel model : corpPolicyResponse.hotelReason) {
                priceReasonAdapter.add(model.reasonCode);
            }
            priceSpinner.setAdapter(priceReasonAdapter);
            priceSpinner.setOnItemSelectedListener(this);
        }

        View arriveTimeLayout = findViewById(R.id.arrive_time_layout);
        arriveTimeText = (TextView) findViewById(R.id.arrive_time);
        arriveTimeLayout.setOnClickListener(this);

        View roomCountLayout = findViewById(R.id.room_count_layout);
        roomCountText = (TextView) findViewById(R.id.room_count);

        roomCountText.setText("1" + getString(R.string.hotel_count_room));
        roomCountLayout.setOnClickListener(this);

        consumerList = (LinearLayout) findViewById(R.id.consumer_list);

        View contactLayout = findViewById(R.id.contactor_layout);
        contactTextName = (TextView) findViewById(R.id.contactor_name);
        contactTextPhone = (TextView) findViewById(R.id.contactor_phone);

        contactLayout.setOnClickListener(this);

        amountText = (TextView) findViewById(R.id.amount);

        View subBtn = findViewById(R.id.submit_btn);
        subBtn.setOnClickListener(this);

        View addBtn = findViewById(R.id.edit_btn);
        addBtn.setOnClickListener(this);

        guaranteeLayout = findViewById(R.id.guarantee_layout);
        guaranteeText = (TextView) findViewById(R.id.guarantee_desc);
        guaranteeAmount = (TextView) findViewById(R.id.guarantee_amount);
        creditCardLayout = findViewById(R.id.credit_card_layout);
        TextView serviceFeeText = (TextView) findViewById(R.id.server_fee_price);

        serviceFee = roomPolice.serviceFee;
        // A fee of zero or less hides the service-fee row, but the value still enters setAmount.
        if (serviceFee > 0) {
            serviceFeeText.setText(StringUtils.getPriceString(getApplicationContext(), serviceFee));
        } else {
            service_fee_layout.setVisibility(View.GONE);
        }
        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());

        // Makes the logged-in user the default contact before any other contact is loaded.
        addContact();

        // A business booking for oneself allows exactly one room, and setConsumer replaces the
        // guest list with the user. Otherwise the existing GuestKeeper list is drawn. The add
        // button is hidden for every business booking.
        if (condition.isForPublic && condition.isForSelf) {
            minRoomCount = 1;
            maxRoomCount = 1;
            setConsumer();
            setAmount();
            addBtn.setVisibility(View.GONE);
        } else {
            addConsumers();
            reloadConsumersData();
            if (condition.isForPublic) {
                addBtn.setVisibility(View.GONE);
            } else {
                addBtn.setVisibility(View.VISIBLE);
            }
        }
        reloadConsumersData();
        // userInfo is dereferenced here, so the cached user info must exist at this point.
        getContact(userInfo.corpID);
        checkTime();

        // Prepaid rooms and rooms without guarantee type 1 need only cost centers. Guarantee type
        // 1 on pay-at-hotel also shows the guarantee section and loads its policy. Each task is
        // handed to the LoadingFragment that covers the form.
        if (condition.isPrePay || roomPolice.guaranteeType != 1) {
            addLoadingFragment(new Runnable() {
                @Override
                public void run() {
                    getCostCenter();
                }
            });
        } else {
            guaranteeLayout.setVisibility(View.VISIBLE);
            addLoadingFragment(new Runnable() {
                @Override
                public void run() {
                    getGuaranteePolicy();
                }
            });
        }
        //担保类型为2时强制为预付
        if (roomPolice.guaranteeType == 2) {
            // This runs after the branch above. Type 2 has already taken the cost-center path
            // because its guaranteeType is not 1, and it is then submitted as prepaid.
            condition.isPrePay = true;
        }
    }

    /**
     * Writes the card expiry as year-month with a two-digit month: month 3 becomes "03", and month
     * 11 stays "11". The text is encrypted into periodDate on submit.
     */
    private void showDatePicker() {
        CardValidityDateFragment fragment = new CardValidityDateFragment();
        fragment.setOnDateSelectedListener(new CardValidityDateFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month) {
                mValidityDate.setText(year + "-" + (month >= 10 ? "" + month : "0" + month));
            }
        });
        fragment.show(getFragmentManager(), "CardValidityDateFragment");
    }

    /**
     * Loads the cooperating banks into spinner_bank and defaults selectedBank to the first entry.
     * On failure, a LoadingFragment that is still present shows an error view whose retry calls
     * this method again. If no LoadingFragment is present, the failure is silent.
     */
    private void initBankSpinner() {
        GeteLongCooperativeBanksRequest request = new GeteLongCooperativeBanksRequest();
        HotelBussinessHelper.getBanks(request, new ResponseCallback<GeteLongCooperativeBanksResponse>() {
            @Override
            public void onSuccess(GeteLongCooperativeBanksResponse response) {
                // This also triggers the cost-center load. The load can therefore run alongside
                // the one started by the LoadingFragment task, and each success re-renders the
                // guests.
                getCostCenter();
                banksList = response.data.banks;
                mylist = new String[response.data.banks.size()];
                for (int i = 0; i < response.data.banks.size(); i++) {
                    mylist[i] = banksList.get(i).categoryName;
                }

                selectedBank = mylist[0];
                LabelSpinnerAdapter purposeAdapter = new LabelSpinnerAdapter(getApplicationContext(), getString(R.string.bank_name), mylist);
                purposeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                mSpinnerBank.setAdapter(purposeAdapter);
                mSpinnerBank.setOnItemSelectedListener(HotelOrderActivity.this);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LoadingFragment fragment = (LoadingFragment) getFragmentManager().findFragmentByTag("LoadingFragment");
                if (fragment != null) {
                    fragment.showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            initBankSpinner();
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * Both items are set to always show, and updateOptionMenu then decides which ones are visible.
     * It must run after both fields are bound here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        doneItem = menu.findItem(R.id.done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        searchItem = menu.findItem(R.id.contact_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateOptionMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the toolbar's up arrow is handled, and it is routed through onBackPressed so the
     * leave-confirmation dialog appears.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    /**
     * Shows a non-blocking confirmation dialog. The positive button finishes the activity, and the
     * negative button only dismisses the dialog. The method returns defaut, already set to false,
     * before the user answers, so leaving happens only through finish in onPositive.
     */
    public boolean createDialog() {
        defaut = false;
        View view = LayoutInflater.from(this)
                .inflate(R.layout.back_layout, null, false);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.hint);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.customView(view, true);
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
                finish();
            }
        });

        builder.show();
        return defaut;
    }

    @Override
    public void onBackPressed() {
        if (!isShowModifyDown) {
            if (createDialog()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Hides the form and adds a LoadingFragment that runs the given task. The "LoadingFragment"
     * tag is how the failure callbacks and removeLoadingFragment find it later.
     * commitAllowingStateLoss allows the transaction even after the activity state has been saved.
     */
    private void addLoadingFragment(Runnable task) {
        mScrollView.setVisibility(View.GONE);
        LoadingFragment fragment = new LoadingFragment();
        fragment.setLoadTask(task);
        getFragmentManager().beginTransaction().add(R.id.layout_container, fragment,
                "LoadingFragment").commitAllowingStateLoss();
    }

    /**
     * Fades out the loading overlay if it is present, and makes the form visible in any case.
     */
    private void removeLoadingFragment() {
        LoadingFragment fragment = (LoadingFragment) getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(0,
                    android.R.animator.fade_out).remove(fragment).commitAllowingStateLoss();
        }
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the earliest arrival to 12, or to the next hour when check-in is today and that hour is
     * later than 12. For example, at 14:35 the hour is 14 + 1 = 15, so minArriveTime is 15. At
     * 23:10 the result is 24, which setArriveTime shows as "00:00".
     */
    private void checkTime() {
        minArriveTime = 12;
        if (condition.checkInDate != null) {
            DateTime today = new DateTime(DateUtils.formatDateWithTime(new Date()));
            if (today.isSameDayAs(condition.checkInDate)) {
                int hour = today.getHour() + 1;
                if (hour > 12) {
                    minArriveTime = hour;
                }
            }
        }

        // Arrival resets to the earliest allowed hour. checkNeedGuarantee does nothing until the
        // guarantee policy has loaded.
        arriveTime = minArriveTime;

        setArriveTime();
        checkNeedGuarantee();
    }

    /**
     * Formats the hour as "HH:00", wrapping values of 24 or more into the next day: 24 gives
     * "00:00", 9 gives "09:00", and 18 gives "18:00". submitOrder sends this displayed text as
     * arriveTime.
     */
    private void setArriveTime() {
        int time = arriveTime;
        if (time > 23) {
            time -= 24;
        }

        if (time < 10) {
            arriveTimeText.setText("0" + time + ":00");
        } else {
            arriveTimeText.setText(time + ":00");
        }
    }

    /**
     * Builds a contact from the cached user info. If userInfo is null, contact stays null and
     * checkValue stops with the select-contacts error.
     */
    private void addContact() {
        if (userInfo != null) {
            ContactModel model = new ContactModel();
            model.userName = userInfo.userName;
            model.mobilephone = userInfo.mobile;
            model.uId = userInfo.uid;
            contact = model;
            contacts.add(model);

            contactTextName.setText(userInfo.userName);
            contactTextPhone.setText(userInfo.mobile);
        }
    }

    /**
     * Makes the logged-in user the only guest, marked as an employee with passengerId 0. When the
     * user has no userName, the name is built as "Last/First Middle" from the English parts.
     */
    private void setConsumer() {
        PersonModel guest = new PersonModel();

        guest.uId = userInfo.uid;
        guest.passengerId = 0;

        if (userInfo.userName != null && !userInfo.userName.equals("")) {
            guest.userName = userInfo.userName;
        } else {
            String enName = StringUtils.formatEmptyString(userInfo.lastName)
                    + "/" + StringUtils.formatEmptyString(userInfo.firstName) +
                    " "
                    + StringUtils.formatEmptyString(userInfo.middleName);
            guest.userName = enName;
        }
        guest.isEmployee = true;

        guest.defaultCostCenter = userInfo.defaultCostCenter;

        ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;
        if (guests == null) {
            guests = new ArrayList<>();
        }
        // Clears the shared guest list and leaves the user as the single entry, so a list built by
        // an earlier screen is discarded for bookings made for oneself.
        guests.clear();
        guests.add(guest);

        addConsumers();
        reloadConsumersData();
    }


    /**
     * Each room holds at most two guests, so roomCount is the guest count divided by two, rounded
     * up: 1 gives 1, 2 gives 1, 3 gives 2, and 5 gives 3. The count can be raised as far as one
     * room per guest. The total and the guarantee amount are then recomputed.
     */
    private void reloadConsumersData() {
        int consumerCount = GuestKeeper.getInstance().guests.size();
        maxRoomCount = consumerCount;
        minRoomCount = 1;

        if (consumerCount % 2 == 0) {
            roomCount = consumerCount / 2;
        } else {
            roomCount = (consumerCount / 2) + 1;
        }
        roomCountText.setText(roomCount + "间");
        setAmount();
        setGuaranteeAmount();
    }

    /**
     * Total = (roomPrice + serviceFee) × nights × rooms. For example, (300 + 20) × 2 nights × 2
     * rooms = 1280. Only the first character, the currency sign, is set to 14sp.
     */
    private void setAmount() {
        amount = (roomPrice + serviceFee) * condition.checkDays * roomCount;
        SpannableString ss = new SpannableString(getString(R.string.rmb) + StringUtils.formatDouble1(Double.valueOf(amount)));

        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(ss);
    }

    /**
     * Opens the arrival-hour dialog, which is bounded below by minArriveTime. A new hour is shown
     * and the guarantee is re-evaluated, because HotelHelper.isNeedGuarantee takes the arrival
     * time.
     */
    private void showTimePicker() {
        HotelArriveTimeDialog fragment = new HotelArriveTimeDialog();
        fragment.setTitle(getString(R.string.hotel_arrive_time));
        fragment.setInitValue(minArriveTime, arriveTime);
        fragment.setOnSelectedListener(new HotelArriveTimeDialog.OnSelectedListener() {

            @Override
            public void OnSelected(int value) {
                arriveTime = value;
                setArriveTime();
                checkNeedGuarantee();
            }
        });
        fragment.show(getFragmentManager(), "");
    }

    /**
     * Opens the room-count dialog within minRoomCount..maxRoomCount. A new count updates the total
     * and re-evaluates the guarantee, which also depends on roomCount.
     */
    private void showCountPicker() {
        HotelRoomCountDialog fragment = new HotelRoomCountDialog();
        fragment.setData(minRoomCount, maxRoomCount, roomCount);
        fragment.setOnSelectedListener(new HotelRoomCountDialog.OnSelectedListener() {

            @Override
            public void OnSelected(int value) {
                roomCount = value;
                roomCountText.setText(value + getString(R.string.hotel_count_room));
                setAmount();
                checkNeedGuarantee();
            }
        });
        fragment.show(getFragmentManager(), "");
    }

    LinearLayout consumerList;
    TextView roomCountText;
    TextView arriveTimeText;
    TextView contactTextName;
    TextView contactTextPhone;
    TextView amountText;

    /**
     * Rebuilds every guest row from the shared GuestKeeper list on each call. An empty or null
     * list shows a single tappable tip that opens the guest picker, and nothing else.
     */
    public void addConsumers() {
        consumerList.removeAllViews();
        ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;
        if (guests == null || guests.size() == 0) {
            TextView emptyTip = new TextView(getApplicationContext());
            emptyTip.setText(R.string.addhotelpassenger_label);
            emptyTip.setTextColor(0xff666666);
            emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            emptyTip.setGravity(Gravity.CENTER);
            emptyTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectConsumerFragment();
                }
            });

            consumerList.addView(emptyTip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.actionbar_height)));

            return;
        }

        for (int i = 0; i < guests.size(); i++) {
            final PersonModel person = guests.get(i);
            View view = getLayoutInflater().inflate(R.layout.hotel_consumer_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView costCenter = (TextView) view.findViewById(R.id.dept);
            View consumerLine = view.findViewById(R.id.consumer_line);
            View deleteBtn = view.findViewById(R.id.trash);
            View modifyBtn = view.findViewById(R.id.edit);

            // A guest without userName is shown as "Last First Middle", and that text is written
            // back into userName, so later checks and the request see the built name.
            if (person.userName != null && !person.userName.equals("")) {
                name.setText(person.userName);
            } else {
                String enName = StringUtils.formatEmptyString(person.lastName) + " " + StringUtils.formatEmptyString(person.firstName) + " " + StringUtils.formatEmptyString(person.middleName);
                name.setText(enName);
                person.userName = enName;
            }

            // Business bookings show a cost center. If the guest has none yet and cost centers
            // have loaded, the guest's defaultCostCenter id is matched against the items of the
            // first group, and the matching item is shown and stored on the guest.
            if (condition.isForPublic) {
                costCenter.setVisibility(View.VISIBLE);
                if (person.costCenter != null) {
                    costCenter.setText(String.format(getString(R.string.train_cost_center), person.costCenter.itemText));
                } else if (costResponse != null) {
                    for (int n = 0; n < costResponse.costCenters.get(0).selecteItems.size(); n++) {
                        if (person.defaultCostCenter == costResponse.costCenters.get(0).selecteItems
                                .get(n).id) {
                            costCenter.setText(String.format(getString(R.string.train_cost_center), costResponse.costCenters.get(0).selecteItems
                                    .get(n).itemText));
                            person.costCenter = costResponse.costCenters.get(0).selecteItems
                                    .get(n);
                        }
                    }
                }
            } else {
                costCenter.setVisibility(View.GONE);
            }

            // The row index goes into the tag so onClick can remove the right entry.
            deleteBtn.setTag(i);
            deleteBtn.setOnClickListener(this);

            //因公为本人预订或为执行人本人时删除按钮不可点击
            if (condition.isForPublic && (condition.isForSelf
                    || (!StringUtils.isEmpty(person.corpUID) && person.corpUID.equals(GuestKeeper.getInstance().executor.corpUID)))) {
                deleteBtn.setBackgroundResource(R.drawable.delete_card_info_unclicked);
                deleteBtn.setClickable(false);
            }

            // Admin access is granted to every guest row only when the logged-in user's
            // accessLevel is 1.
            if (userInfo != null && userInfo.accessLevel == 1) {
                person.hasAdminAccess = true;
            } else {
                person.hasAdminAccess = false;
            }

            modifyBtn.setTag(i);
            modifyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    showModifyFragment(pos);
                }
            });

            // The separator line is hidden when there is a single guest.
            if (guests.size() == 1) {
                consumerLine.setVisibility(View.GONE);
            } else {
                consumerLine.setVisibility(View.VISIBLE);
            }

            if (!condition.isForPublic) {
                consumerList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                consumerList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // On business bookings, this runs after the clickability handling above and disables
            // the delete button for every row, replacing its background with the passenger icon.
            if (condition.isForPublic) {
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setEnabled(false);
                deleteBtn.setBackground(getResources().getDrawable(R.drawable.passenger));
            }

        }
    }

    /**
     * Result code 2 carries a chosen ContactModel in the "model" extra, and data is read without a
     * null check. Request 11 returning orderType means the picker changed GuestKeeper, so the rows
     * and room count are rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == resultCode) {
            ContactModel con = (ContactModel) data.getSerializableExtra("model");
            contact = con;
            contactTextName.setText(con.userName);
            contactTextPhone.setText(con.mobilephone);
        }
        if (requestCode == 11 && resultCode == orderType) {
            addConsumers();
            reloadConsumersData();
        }
    }

    /**
     * Appends the company's contacts to the local list. A failure is ignored, and only the
     * logged-in user remains.
     */
    private void getContact(int corpId) {
        GetContactRequest request = new GetContactRequest();
        request.CorpID = corpId;
        UserBusinessHelper.getContact(request, new ResponseCallback<GetContactResponse>() {

            @Override
            public void onSuccess(GetContactResponse response) {
                contacts.addAll(response.results);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * Stores the cost centers in the memory cache under the response class name, then redraws
     * guests so default cost centers get filled in. This success handler is the only place the
     * loading overlay is removed. On failure, the overlay's retry calls this method again.
     */
    private void getCostCenter() {
        GetCorpCostRequest request = new GetCorpCostRequest();
        request.corpId = userInfo.corpID;
        UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {

            @Override
            public void onSuccess(GetCorpCostResponse response) {
                CacheManager.getInstance().putBeanToMemoryCache(GetCorpCostResponse.class.getName(), response);
                costResponse = response;
                addConsumers();
                reloadConsumersData();
                removeLoadingFragment();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LoadingFragment fragment = (LoadingFragment) getFragmentManager().findFragmentByTag("LoadingFragment");
                if (fragment != null) {
                    fragment.showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            getCostCenter();
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * Opens the edit dialog for the guest at pos with the trip flags and the loaded cost centers.
     * When editing finishes, only the rows are redrawn, because the guest count is unchanged.
     */
    private void showModifyFragment(int pos) {
        HotelConsumerModifyFragment fragment = new HotelConsumerModifyFragment();
        fragment.setData(condition.isForPublic, condition.isForSelf, pos, false);
        fragment.setCostCenter(costResponse);
        fragment.setModifyFinishedListener(new HotelConsumerModifyFragment.OnModifyFinishedListener() {

            @Override
            public void onModifyFinished(MaterialDialog dialog) {
                dialog.dismiss();
                addConsumers();
            }
        });
        fragment.show(getFragmentManager(), "");
    }

    /**
     * Checks run in order, and the first failure shows a dialog and returns false. The order is:
     * guests present; each guest has a name that is all Chinese or an English name made from
     * first, last and middle names; each guest on a business booking has a cost center; the
     * contact exists, has a name of at least 2 characters and a valid phone; card data when a
     * type-1 guarantee is needed; booking permission; and a reason when out of policy.
     */
    private boolean checkValue() {
        boolean valid = false;

        int passengerCount = GuestKeeper.getInstance().guests.size();

        if (passengerCount == 0) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.select_hotel_passenger));
            dialog.show(getFragmentManager(), "");
        } else {
            for (int i = 0; i < GuestKeeper.getInstance().guests.size(); i++) {
                PersonModel model = GuestKeeper.getInstance().guests.get(i);

                String name = model.userName;
                if (StringUtils.isEmpty(name)) {
                    showErrorDialog(String.format(getString(R.string.tip_consumer_name_empty), (i + 1)));
                    return valid;
                } else if (!StringUtils.isAllChinses(name) && !StringUtils.isEnName(model.firstName + model.lastName + model.middleName)) {
                    showErrorDialog(String.format(getString(R.string.tip_consumer_name_invalid2), name));
                    return valid;
                }

                if (model.costCenter == null && condition.isForPublic) {
                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(model.userName + getString(R.string.select_costCenter));
                    dialog.show(getFragmentManager(), "");
                    return valid;
                }
            }

            String contactName;
            String contactMobile;

            if (contact == null) {
                showErrorDialog(getString(R.string.select_contacts));
                return valid;
            } else {
                contactName = contact.userName;
                if (StringUtils.isEmpty(contactName)) {
                    showErrorDialog(getString(R.string.contacts_name_error));
                    return valid;
                }

                if (contactName.length() < 2) {
                    showErrorDialog(getString(R.string.input_contact_name_correct));
                    return valid;
                }

                contactMobile = contact.mobilephone;
                if (StringUtils.isEmpty(contactMobile)) {
                    showErrorDialog(getString(R.string.contacts_tel_error));
                    return valid;
                }

                if (!StringUtils.isPhone(contactMobile)) {
                    showErrorDialog(getString(R.string.contacts_name_error1));
                    return valid;
                }

                if (roomPolice.guaranteeType == 1 && isNeedGuarantee && !isDataValid()) {
                    return valid;
                }

				// A business booking with a policy and an out-of-policy response is refused unless
				// condition.isHotelBooking is "T".
				if (!"T".equals(condition.isHotelBooking) && condition.isForPublic && condition.hasPolicy && corpPolicyResponse != null) {

                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(getString(R.string.can_not_booking));
                    dialog.show(getFragmentManager(), "");

                    return valid;
                }

                if (corpPolicyResponse != null && condition.selectedReason == null) {
                    showErrorDialog(getString(R.string.reason_price_title));
                    return valid;
                }

                return true;
            }
        }

        return valid;
    }

    private void showErrorDialog(String msg) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(msg);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Maps the screen state onto SubmitHotelOrderRequest. feeType is 1 for business and 2 for
     * private. reserveType is 1 for oneself, 2 for others and 0 for private. Booking for others
     * charges the executor's policy, using corpUID when present and uId otherwise.
     */
    private void submitOrder(final ProgressDialog submitOrderDialog) {
        SubmitHotelOrderRequest request = new SubmitHotelOrderRequest();

        if (condition.isForPublic) {
            request.feeType = 1;
            if (condition.isForSelf) {
                request.reserveType = 1;

            } else {
                request.reserveType = 2;

                PersonModel person = GuestKeeper.getInstance().executor;
                if (!StringUtils.isEmpty(person.corpUID)) {
                    request.policyUid = person.corpUID;
                } else {
                    request.policyUid = person.uId;
                }

            }

            if (condition.selectedReason == null) {
                request.reasonCode = "";
            } else {
                request.reasonCode = condition.selectedReason.reasonCode;
            }

            request.ccIndex = 0;
            request.ccValue = "";
        } else {
            request.feeType = 2;
            request.reserveType = 0;
            request.reasonCode = "";
            request.ccIndex = 0;
            request.ccValue = "";
        }

        // Without a check-in city, city id 0 is sent.
        if (condition.checkInCity == null) {
            request.cityId = 0;
        } else {
            request.cityId = condition.checkInCity.id;
        }

        request.hotelId = getIntent().getIntExtra("id", 0);

        request.roomOTAType = roomModel.roomOTAType;

        // For roomOTAType 10, the room type id comes from the price policy rather than from the
        // room.
        if (request.roomOTAType == 10) {
            request.roomTypeId = roomPolice.roomTypeId;
        } else {
            request.roomTypeId = roomModel.roomTypeId;
        }

        request.OTAType = roomPolice.OTAType;
        request.OTAPolicyID = roomPolice.OTAPolicyID;
        // Dates are formatted with a date4j pattern, giving year-month-day text.
        request.comeDate = condition.checkInDate.format("YYYY-MM-DD");
        request.leaveDate = condition.checkOutDate.format("YYYY-MM-DD");
        request.arriveTime = arriveTimeText.getText().toString();

        request.contactId = contact.uId;

        request.contactName = contact.userName;
        request.contactMobile = contact.mobilephone;

        request.contentEmail = "";
        request.remarks = "";

        request.roomNumber = roomCount;
        request.guestMobile = contact.mobilephone;
        String model = android.os.Build.MODEL;
        // The device id goes into userIP, and the phone model is used when the stored id is empty.
        request.userIP = !PreferencesKeeper.getDeviceId(getApplicationContext()).equals("") ?
                PreferencesKeeper.getDeviceId(getApplicationContext()) : model;
        request.regTime = regTime;

        ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;

        ArrayList<SubmitHotelOrderGuest> orderGuest = new ArrayList<>();

        // Each guest carries its passenger id, uid and name. The cost center's itemValue and id
        // are copied when one is set, and an empty cost center string is sent otherwise.
        // shareAmount is always 0.
        for (PersonModel guestModel : guests) {
            SubmitHotelOrderGuest guest = new SubmitHotelOrderGuest();
            guest.pid = guestModel.passengerId;
            guest.uid = guestModel.uId;
            guest.userName = guestModel.userName;
            if (guestModel.costCenter != null) {
                guest.costCenter = guestModel.costCenter.itemValue;
                guest.costCenterId = guestModel.costCenter.id;
            } else {
                guest.costCenter = "";
            }
            guest.shareAmount = 0;
            orderGuest.add(guest);
        }

        request.guests = orderGuest;

        CreditCardInfoModel cardModel = new CreditCardInfoModel();
		// Card details are sent only when a guarantee is needed. Each field, including the bank
		// name and the fixed ID-card certificate type, is encrypted with KEY. Otherwise
		// creditCardInfo is left unset.
		if (isNeedGuarantee) {
			cardModel.cardNumber = encrypt(mCardNumber.getText().toString());
			cardModel.cardType = encrypt(selectedBank);
			cardModel.valiCode = encrypt(mCVVText.getText().toString());
			cardModel.masterName = encrypt(mCardHolderName.getText().toString());
			cardModel.periodDate = encrypt(mValidityDate.getText().toString());
			cardModel.certificatesType = encrypt(getString(R.string.IDCard));
			cardModel.certificatesNumber = encrypt(mCardHolderId.getText().toString());
			cardModel.masterMobileNumber = encrypt(mCardHolderMobile.getText().toString());
			request.creditCardInfo = cardModel;
		}

        HotelBussinessHelper.submitOrder(request, new ResponseCallback<SubmitHotelOrderResponse>() {

            @Override
            public void onSuccess(SubmitHotelOrderResponse response) {
                // Passes the order id, payment data, prepay flag, amount and a summary line to the
                // result screen. finishAffinity (API 16+) closes this task's activities beneath
                // this one before the final finish.
                submitOrderDialog.dismissAllowingStateLoss();
                Intent intent = new Intent(getApplicationContext(), OrderResultActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("orderId", response.serialId);
                intent.putExtra("isPrePay", condition.isPrePay);
                intent.putExtra("amount", "" + amount);
                intent.putExtra("paySerialId", response.paySerialId);
                intent.putExtra("payString", response.payString);

                String body = condition.checkInDate.format("MM月DD日") + " " + getIntent().getStringExtra("name")
                        + " " + roomModel.roomName + " " + roomCount + "间 " + condition.checkDays + getString(R.string.night);

                intent.putExtra("body", body);

                startActivity(intent);

                MobclickAgent.onEvent(getApplicationContext(), "submit_order_success", "Hotel;-￥" + amount);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }

                finish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                submitOrderDialog.dismissAllowingStateLoss();
                // An empty server message falls back to the generic submit-failed text before it
                // is shown and recorded in the analytics event.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.submit_order_failed);
                }

                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(errorMsg);
                dialog.show(getFragmentManager(), "");

                MobclickAgent.onEvent(getApplicationContext(), "submit_order_failed", "Hotel,code:" + code + ",msg=" + errorMsg);
            }
        });
    }

    /**
     * Requests the guarantee rules for this hotel, room type, price policy and stay. Success
     * stores them, re-evaluates the need for a card and shows the rule text, while the overlay's
     * removal is left to the cost-center load. Failure offers a retry through the LoadingFragment.
     */
    private void getGuaranteePolicy() {
        GetGuaranteePolicyRequest request = new GetGuaranteePolicyRequest();
        request.checkInDate = condition.checkInDate.format("YYYY-MM-DD");
        request.checkOutDate = condition.checkOutDate.format("YYYY-MM-DD");
        request.hotelId = getIntent().getIntExtra("id", 0);

        request.roomTypeId = roomModel.roomTypeId;
        request.pricePolicyId = roomPolice.OTAPolicyID;

        HotelBussinessHelper.getGuaranteePolicy(request, new ResponseCallback<GetGuaranteePolicyResponse>() {
            @Override
            public void onSuccess(GetGuaranteePolicyResponse response) {
                mGuaranteeResponse = response;
                checkNeedGuarantee();
                guaranteeText.setText(HotelHelper.getGuaranteePolicyDesc(getApplicationContext(), response));
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LoadingFragment fragment = (LoadingFragment) getFragmentManager().findFragmentByTag("LoadingFragment");
                if (fragment != null) {
                    fragment.showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            getGuaranteePolicy();
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * Does nothing until the guarantee policy has loaded. After that, it decides from room count
     * and arrival hour whether the card form is shown, then refreshes the guarantee amount.
     */
    private void checkNeedGuarantee() {
        if (mGuaranteeResponse != null) {
            isNeedGuarantee = HotelHelper.isNeedGuarantee(mGuaranteeResponse, roomCount, arriveTime);
            if (isNeedGuarantee) {
                dcLayout.setVisibility(View.VISIBLE);
            } else {
                dcLayout.setVisibility(View.GONE);
            }
            setGuaranteeAmount();
        }
    }

    /**
     * Shows the guarantee computed by HotelHelper from the policy, nightly price, rooms and
     * nights, or a zero amount when no guarantee is needed.
     */
    private void setGuaranteeAmount() {
        float mGuaranteeAmount = 0;
        if (isNeedGuarantee) {
            mGuaranteeAmount = HotelHelper.getGuaranteeAmount(mGuaranteeResponse, roomPrice,
                    roomCount, condition.checkDays);
            SpannableString ss = new SpannableString(getString(R.string.rmb) + mGuaranteeAmount);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            guaranteeAmount.setText(ss);
        } else {
            SpannableString ss = new SpannableString(getString(R.string.rmb) + mGuaranteeAmount);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            guaranteeAmount.setText(ss);
        }
    }

    /**
     * Null until getGuaranteePolicy succeeds. While it is null, isNeedGuarantee stays false.
     */
    GetGuaranteePolicyResponse mGuaranteeResponse;
    boolean isNeedGuarantee;

    private ReasonAdapter priceReasonAdapter;

    LinearLayout dcLayout;
    View reasonLayout;

    EditText mCardNumber;
    EditText mCardHolderName;
    EditText mCVVText;
    EditText mCardHolderMobile;
    EditText mCardHolderId;
    String regTime;
    /**
     * Hold the isValid and isNeedVerifyCode strings from the last verifyCard response.
     */
    String myIsValid;
    String myLove;

    private String encrypt(String text) {
        return AESUtils.encryptByAES(text, KEY);
    }

    /**
     * Validates the card form in order and stops at the first failure, marking and focusing that
     * field. Checks: the trimmed card number must have at least 15 characters; the CVV exactly 3;
     * the expiry must be chosen; the holder name must be filled; the phone must be valid; and
     * IDCardHelper must return an empty string for the ID. A ParseException counts as an invalid
     * ID.
     */
    private boolean isDataValid() {
        String cardNumber = mCardNumber.getText().toString().trim();//用户输入的信用卡号
        if (StringUtils.isEmpty(cardNumber)) {
            mCardNumber.setError(getString(R.string.credit_card_number_error));
            mCardNumber.requestFocus();
        } else if (cardNumber.length() < 15) {
            mCardNumber.setError(getString(R.string.credit_card_number_error1));
            mCardNumber.requestFocus();
        } else if (mCVVText.length() != 3) {
            mCVVText.setError(getString(R.string.bank_cvv2_error));
            mCVVText.requestFocus();
        } else if (StringUtils.isEmpty(mValidityDate.getText().toString().trim())) {
            showErrorDialog(getString(R.string.credit_card_validity_error));
            mValidityDate.requestFocus();
        } else if (StringUtils.isEmpty(mCardHolderName.getText().toString().trim())) {
            mCardHolderName.setError(getString(R.string.credit_card_holder_name_error));
            mCardHolderName.requestFocus();
        } else {
            String cardHolderMobile = mCardHolderMobile.getText().toString().trim();
            if (StringUtils.isEmpty(cardHolderMobile)) {
                mCardHolderMobile.setError(getString(R.string.credit_card_holder_mobile_error));
                mCardHolderMobile.requestFocus();
            } else if (!StringUtils.isPhone(cardHolderMobile)) {
                mCardHolderMobile.setError(getString(R.string.credit_card_holder_mobile_error1));
                mCardHolderMobile.requestFocus();
            } else {
                String cardHolderId = mCardHolderId.getText().toString().trim();
                if (StringUtils.isEmpty(cardHolderId)) {
                    mCardHolderId.setError(getString(R.string.credit_card_holder_id_error));
                    mCardHolderId.requestFocus();
                } else {
                    try {
                        String result = IDCardHelper.IDCardValidate(cardHolderId);
                        if (!"".equals(result)) {
                            mCardHolderId.setError(result);
                            mCardHolderId.requestFocus();
                            return false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mCardHolderId.setError(getString(R.string.credit_card_holder_id_error));
                        mCardHolderId.requestFocus();
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The search item is hidden in both branches. Only the done item's visibility follows hasMenu.
     */
    public void updateOptionMenu() {
        if (hasMenu) {
            doneItem.setVisible(true);
            searchItem.setVisible(false);
        } else {
            doneItem.setVisible(false);
            searchItem.setVisible(false);
        }
    }

    /**
     * Opens the guest picker with request code 11. onActivityResult redraws the guests when it
     * returns with result code orderType.
     */
    private void showSelectConsumerFragment() {
        Intent intent = new Intent(this, PersonListFragment.class);
        intent.putExtra("orderType", orderType);
        startActivityForResult(intent, 11);
    }

    /**
     * Asks the server about the card number before the order is sent. An isValid other than "true"
     * marks the number field. A non-null errorCode is routed into onFailure, and Integer.parseInt
     * requires it to be numeric. Otherwise the order is submitted. Each path except submission
     * dismisses the progress dialog here, and submitOrder dismisses it in its own callbacks.
     */
    public void verifyCard(final ProgressDialog submitOrderDialog) {
        String cardNumber = mCardNumber.getText().toString().trim();
        ValidateCreditCardRequest request = new ValidateCreditCardRequest();
        request.cardNumber = cardNumber;
        HotelBussinessHelper.validateCard(request, new ResponseCallback<ValidateCreditCardResponse>() {
            @Override
            public void onSuccess(ValidateCreditCardResponse response) {
                myIsValid = response.data.isValid;
                myLove = response.data.isNeedVerifyCode;
                if (!"true".equals(myIsValid)) {
                    submitOrderDialog.dismissAllowingStateLoss();
                    mCardNumber.setError(getString(R.string.credit_card_number_error1));
                    mCardNumber.requestFocus();
                } else if (response.data.errorCode != null) {
                    onFailure(Integer.parseInt(response.data.errorCode), response.data.exceptionMessage);
                } else {
                    submitOrder(submitOrderDialog);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                submitOrderDialog.dismissAllowingStateLoss();
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(errorMsg);
                dialog.show(getFragmentManager(), "");
            }
        });
    }
}
