/*
 * Collects what is needed to book one train seat and submits the order. onCreate reads the train,
 * seat, fees, search condition and optional policy from the launching Intent and shows them. It
 * then fills the contact and the passengers, which live in the shared GuestKeeper singleton. A
 * LoadingFragment covers the screen while getCostCenter loads cost-center data from the memory
 * cache or the network; each arrival redraws the passenger rows through addPassenger, which also
 * refreshes the fee and total price. Passenger and contact changes come back through
 * onActivityResult or the in-place ModifyPassengerFragment, and submit runs checkValue before
 * submitOrder.
 */
package com.selbevia.android.train.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.train.AddNewOrderRequest;
import com.selbevia.android.business.train.AddNewOrderResponse;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.TrainCostCenterItem;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.business.train.TrainOrderContactor;
import com.selbevia.android.business.train.TrainOrderRoute;
import com.selbevia.android.business.train.TrainPassengerModel;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.ModifyPassengerFragment;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.train.help.TrainBusinessHelper;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

/**
 * 类描述：订单页
 */
public class TrainOrderActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
    SeatModel seatModel;
    TrainListModel mListModel;
    TrainConditionModel condition;
    ContactModel contact;
    UserInfoResponse userInfo;
    LoadingFragment loadingFragment ;
    LinearLayout passengerList;
    /**
     * Per-passenger service fee from the "serviceFee" extra, 0 when absent; a zero value switches
     * the fee line to its short form and adds nothing to the total.
     */
    float serviceFee ;
    /**
     * Parsed with Float.valueOf in every price sum, so it must hold numeric text; it is also sent
     * as each passenger's insuranceUnitPrice.
     */
    String corpServiceFee;

    /**
     * Cost-center data; only the items of its first cost center are read anywhere in this class,
     * and it stays null until getCostCenter succeeds.
     */
    GetCorpCostResponse costResponse;
    TextView contactName, contactPhone, contactEmail, tripManagePrice,seatPrice,totalPrice;
    LinearLayout contactText;
    /**
     * Non-null means the reason card is shown and a reason code must be chosen before submitting.
     */
    CorpPolicyResponse corpPolicyResponse;
    /**
     * Sent to the passenger picker, which must return it as the result code (request 11) for the
     * passenger list to be redrawn.
     */
    private final static int orderType = 999;
    /**
     * Reset to false inside createDialog and returned by it.
     */
    boolean defaut ;
    /**
     * True while the ModifyPassengerFragment is on screen; onBackPressed uses it to close that
     * fragment instead of asking to leave.
     */
    boolean isShowModifyDown = false;

    @Override
    public void onClick(View v) {
        // The edit, trash and cost-center views carry their passenger's list index as an Integer
        // tag, set in addPassenger.
        int pos;
        switch (v.getId()) {
            case R.id.edit:
                pos = (Integer) v.getTag();
                toModifyPassengerPage(pos);
                break;
            case R.id.trash:
                pos = (Integer) v.getTag();
                // Removing shifts every later index down by one, so addPassenger must rebuild all
                // rows to give their buttons fresh tags.
                GuestKeeper.getInstance().guests.remove(pos);
                addPassenger();
                break;
            case R.id.edit_btn:
                showSelectPassengerFragment();
                break;
            case R.id.submit_btn:
                // checkValue shows its own error dialog on failure, so nothing else is needed when
                // it returns false.
                if (checkValue()) {
                    submitOrder();
                }
                break;
            case R.id.contactor:
                showContactListPage();
                break;
            case R.id.cost_center_layout:
                int p = (Integer) v.getTag();
                showCostCenterDialog(p);
                break;
            default:
                break;
        }

    }
    //选择原因
    @Override
    public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
        switch (parentView.getId()) {
            case R.id.spinner_seat_type_reason:
                if (position != 0) {
                    condition.selectedReasonCode = corpPolicyResponse.trainReason.get(position - 1).reasonCode;
                }
                break;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_order_layout);
        setUpToolbar();

        getSupportActionBar().setTitle(R.string.train_order_label);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.train_normal_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingFragment = new LoadingFragment();
        loadingFragment.setHasBackground(true);
        loadingFragment.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_train_a));
        // The loading fragment's task is what first triggers getCostCenter, which later removes
        // this fragment again.
        loadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                getCostCenter();
            }
        });

        getFragmentManager().beginTransaction()
                .add(R.id.layout_container, loadingFragment, LoadingFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        // The "train", "seat" and "condition" extras are dereferenced below without null checks,
        // so the launching screen must supply them.
        mListModel = getIntent().getParcelableExtra("train");
        seatModel = getIntent().getParcelableExtra("seat");
        serviceFee = getIntent().getFloatExtra("serviceFee", 0);
		corpServiceFee = getIntent().getStringExtra("corpServiceFee");
		condition = getIntent().getParcelableExtra("condition");


		TextView number = (TextView) findViewById(R.id.number);
		TextView departDate = (TextView) findViewById(R.id.depart_date);
		TextView departTime = (TextView) findViewById(R.id.depart_time);
		TextView departStation = (TextView) findViewById(R.id.depart_station);
		TextView duration = (TextView) findViewById(R.id.duration);
		TextView arriveTime = (TextView) findViewById(R.id.arrive_time);
		TextView arriveStation = (TextView) findViewById(R.id.arrive_station);
		TextView seatName = (TextView) findViewById(R.id.seat_name);
		contactName = (TextView) findViewById(R.id.contactor_name);
		contactPhone = (TextView) findViewById(R.id.contactor_phone);
		contactEmail = (TextView) findViewById(R.id.contactor_email);
		tripManagePrice = (TextView) findViewById(R.id.tripManage_price);
		seatPrice = (TextView) findViewById(R.id.seat_price);
        View modifyBtn = findViewById(R.id.edit_btn);
        modifyBtn.setOnClickListener(this);
		passengerList = (LinearLayout) findViewById(R.id.passenger_list);

		findViewById(R.id.submit_btn).setOnClickListener(this);


		TextView notice = (TextView)findViewById(R.id.train_seat_notice);

		number.setText(mListModel.trainNumber);
		DateTime checkInDate = new DateTime(mListModel.departDate);
		// English UI shows day/month, otherwise month and day in Chinese form, each followed by
		// the depart label.
		if(CommonHelper.isEnlishLanuage(getApplicationContext())){
			departDate.setText(String.format(checkInDate.format("D/M")+getString(R.string.depart)));

		}else {
			departDate.setText(String.format(checkInDate.format("MM月DD日")+getString(R.string.depart)));
		}
		departTime.setText(mListModel.departTime);
		arriveTime.setText(mListModel.arriveTime);
		departStation.setText(mListModel.fromStationName);
	    duration.setText(DateUtils.convertDuration(mListModel.runTime));
		arriveStation.setText(mListModel.toStationName);
		// Drops the last character of the seat name; if what remains equals the hard or soft
		// sleeper label, the shortened name is shown together with the sleeper notice, otherwise
		// the full name is shown and the notice hidden.
		String seatString = seatModel.seatName.substring(0, seatModel.seatName.length()-1);
		if(seatString.equals(getString(R.string.hard_sleeping_berth)) || seatString.equals(getString(R.string.soft_sleeping_berth)) ){
			seatName.setText(seatString);
			notice.setVisibility(View.VISIBLE);
		}else {
			seatName.setText(seatModel.seatName);
			notice.setVisibility(View.GONE);
		}
		//seat price
		String price = String.format(getString(R.string.price_text_string),seatModel.seatPrice);
		SpannableString ss = new SpannableString(price);
		// Shrinks the first character of the price text to 12sp.
		ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		seatPrice.setText(ss);
		//tripManagePrice
		if (serviceFee != 0) {
			// The format pattern is built from the currency sign, corpServiceFee, "+" and the
			// trip-manager label, whose placeholder receives serviceFee. Spans: first character
			// 12sp, the "+" grey, the character after "+" 12sp, and everything from the last "("
			// to the end grey. setServiceFree repeats this exact layout.
			String tripPrice = String.format("￥"+corpServiceFee + "+" + getString(R.string.trip_manager_price) ,StringUtils.formatDouble1(Double.valueOf(serviceFee)));
			SpannableString sss = new SpannableString(tripPrice);
			sss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int index1 = tripPrice.indexOf("+") + 1;
			sss.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_gary_12), index1 - 1, index1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sss.setSpan(new AbsoluteSizeSpan(12, true), index1, index1 + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sss.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_gary_12), tripPrice.lastIndexOf("("), tripPrice.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tripManagePrice.setText(sss);

		} else {
			String tripPrice = String.format( "￥"+corpServiceFee);
			SpannableString sss = new SpannableString(tripPrice);
			sss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tripManagePrice.setText(sss);

		}

		corpPolicyResponse = (CorpPolicyResponse)getIntent().getSerializableExtra("corpPolicyResponse");
		View reasonLayout = findViewById(R.id.reason_card_view);
		//如果不需要选择原因，则隐藏选择原因
		if (corpPolicyResponse == null) {
			reasonLayout.setVisibility(View.GONE);

		} else {
			reasonLayout.setVisibility(View.VISIBLE);
			TextView ruleText = (TextView) findViewById(R.id.seat_type_text);
			// The rule label is filled with the policy name carried by the search condition.
			ruleText.setText(String.format(getString(R.string.train_rule_tip) + ":", condition.policyName));
			Spinner reasonSpinner = (Spinner) findViewById(R.id.spinner_seat_type_reason);
			ReasonAdapter reasonAdapter = new ReasonAdapter(this, getString(R.string.select_reason));
			for (ReasonModel model : corpPolicyResponse.trainReason) {
				reasonAdapter.add(model.reasonCode);
			}
			reasonAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_left);
			reasonSpinner.setAdapter(reasonAdapter);
			reasonSpinner.setOnItemSelectedListener(this);
		}

		totalPrice = (TextView) findViewById(R.id.total_price);

		contactText = (LinearLayout) findViewById(R.id.contactor);
		contactText.setOnClickListener(this);

		// The cached user info supplies both the default contact and, for self bookings, the only
		// passenger.
		userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());

		// addContact must run first so setContact has a contact to display.
		addContact();
		setContact();

		// Public trip booked for oneself: the list is replaced by the current user alone and
		// cannot be changed. Otherwise the passengers already in GuestKeeper are drawn, and the
		// change-passenger button shows only for private trips.
		if (condition.isForPublic && condition.isForSelf) {
            findViewById(R.id.edit_btn).setVisibility(View.GONE);
			setPassenger();
            modifyBtn.setVisibility(View.GONE);
		} else {
			addPassenger();
            if (condition.isForPublic) {
                modifyBtn.setVisibility(View.GONE);
            } else {
                modifyBtn.setVisibility(View.VISIBLE);
            }
		}
        // Covers the case where addPassenger was not reached with a non-empty list.
        setTotalPrice();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // Routes the toolbar home arrow through onBackPressed, so it gets the same confirm dialog
        // or fragment closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            res = true;
        }
        return res;
    }

	/**
	 * Rebuilds the fee line with the same spans as onCreate; addPassenger calls it each time
	 * non-empty rows are drawn.
	 */
	public void setServiceFree() {
		if (serviceFee != 0) {
			String tripPrice = String.format("￥"+corpServiceFee + "+" + getString(R.string.trip_manager_price) ,StringUtils.formatDouble1(Double.valueOf(serviceFee)));
			SpannableString sss = new SpannableString(tripPrice);
			sss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int index1 = tripPrice.indexOf("+") + 1;
			sss.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_gary_12), index1 - 1, index1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sss.setSpan(new AbsoluteSizeSpan(12, true), index1, index1 + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sss.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_gary_12), tripPrice.lastIndexOf("("), tripPrice.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tripManagePrice.setText(sss);
		} else {
			String tripPrice = "￥"+corpServiceFee;
			SpannableString sss = new SpannableString(tripPrice);
			sss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tripManagePrice.setText(sss);
		}
	}
    private void setTotalPrice() {
        int passengerCount = GuestKeeper.getInstance().guests.size();
        // Total = (seat price + serviceFee + corpServiceFee) × passenger count; e.g. seat "100",
        // serviceFee 5, corpServiceFee "10" and 2 passengers give (100+5+10)×2 = 230, prefixed by
        // the currency string. With no passengers the total is 0.
        float tripPrice = (Float.valueOf(seatModel.seatPrice)+serviceFee +Float.valueOf(corpServiceFee)) * passengerCount;
        String totalPriceText = getString(R.string.rmb) + StringUtils.formatDouble1((double) tripPrice);
        SpannableString ss = new SpannableString(totalPriceText);
        ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPrice.setText(ss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 marks a contact choice whatever the request code; the result Intent must
        // carry the ContactModel under "model". An empty email hides the email row.
        if(2 == resultCode) {
            ContactModel contactModel = (ContactModel) data.getSerializableExtra("model");
            contact = contactModel;
            contactName.setText(contactModel.userName);
            contactPhone.setText(contactModel.mobilephone);
            contactEmail.setText(contactModel.email);
            if(contactEmail.getText().toString().equals("")){
                contactEmail.setVisibility(View.GONE);
            }else{
                contactEmail.setVisibility(View.VISIBLE);
            }
        }
        // The picker edits GuestKeeper directly, so only a redraw is needed here.
        if (requestCode == 11 && resultCode == orderType) {
			addPassenger();
		}
    }
	/**
	 * Shows a confirm dialog and returns immediately, since show() does not wait for the user. The
	 * returned field is set to false and not changed here, so leaving goes through the positive
	 * button, which dismisses the dialog and finishes the activity.
	 */
	public boolean createDialog(){
		defaut =false ;
		View view = LayoutInflater.from(this).inflate(R.layout.back_layout, null, false);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.hint);
		builder.positiveText(R.string.ok);
		builder.negativeText(R.string.cancel);
		builder.negativeColorRes(R.color.blue);
		builder.positiveColorRes(R.color.blue);
		builder.customView(view, false);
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
				TrainOrderActivity.this.finish();
			}
		});
		builder.show();
		return defaut;
	}
	@Override
	public void onBackPressed() {
		// While the modify-passenger fragment is open, back closes it instead of asking to leave.
		if (!isShowModifyDown) {
			if (createDialog()) {
				super.onBackPressed();
			}
		} else {
			removeModifyPassengerFragment();
		}
	}

	/**
	 * Replaces the shared passenger list with the logged-in user as the only passenger and also
	 * makes them the executor. For public orders, submitOrder later reads the executor's policyId
	 * and corpUID, and addPassenger locks the executor's delete button.
	 */
	private void setPassenger() {

		GuestKeeper keeper = GuestKeeper.getInstance();
		keeper.guests.clear();

		PersonModel passenger = new PersonModel();
		passenger.userName = userInfo.userName;
		passenger.email = userInfo.userEmail;
		passenger.firstName = userInfo.firstName;
		passenger.middleName = userInfo.middleName;
		passenger.lastName = userInfo.lastName;
		passenger.policyId = userInfo.policyID;
		passenger.corpUID = userInfo.uid + "";
		passenger.cardList = userInfo.cardList;
		passenger.defaultCostCenter = userInfo.defaultCostCenter;
		passenger.isEmployee = true;

		if (keeper.guests == null) {
			keeper.guests = new ArrayList<PersonModel>();
		}
		keeper.guests.add(passenger);
		keeper.executor = passenger;

		addPassenger();

	}



	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addPassenger() {
		passengerList.removeAllViews();

        ArrayList<PersonModel> passengers = GuestKeeper.getInstance().guests;

		// An empty list shows a tappable tip that opens the passenger picker. The total is reset
		// only when the list exists, because setTotalPrice reads its size.
		if (passengers == null || passengers.size() == 0) {
			if (passengers != null) {
				setTotalPrice();
			}
			TextView emptyTip = new TextView(getApplicationContext());
			emptyTip.setText(R.string.addtrainpassenger_label);
			emptyTip.setTextColor(0xff666666);
			emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			emptyTip.setGravity(Gravity.CENTER);
			emptyTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectPassengerFragment();
				}
			});
			passengerList.addView(emptyTip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_height)));
		} else {
			int size = passengers.size();
            setServiceFree();
            setTotalPrice();
			for (int i = 0; i < size; i++) {
				PersonModel passenger = passengers.get(i);
				View view = getLayoutInflater().inflate(R.layout.train_passenger, null);
				View editBtn = view.findViewById(R.id.edit);
				TextView name = (TextView)view.findViewById(R.id.name);
				TextView info = (TextView)view.findViewById(R.id.info);
				View line = view.findViewById(R.id.top_line);
				TextView inforSector = (TextView)view.findViewById(R.id.cost_info_sector);
				View deleteBtn = view.findViewById(R.id.trash);
				RelativeLayout costCenterLayout = (RelativeLayout)view.findViewById(R.id.cost_center_layout);
                costCenterLayout.setOnClickListener(this);
                // The row index tag is what onClick and showCostCenterDialog use to find this
                // passenger in GuestKeeper.
                costCenterLayout.setTag(i);
				TextView view1 = (TextView)view.findViewById(R.id.cost_info);

				// Called before mSelectedCard is read below and again in submitOrder.
				FlightHelper.getDefaultCard(passenger);

				String infoText = "";
				String enName = StringUtils.formatEmptyString(passenger.lastName) + " " + StringUtils.formatEmptyString(passenger.firstName) + " " + StringUtils.formatEmptyString(passenger.middleName);
                if (passenger.mSelectedCard != null) {
                    infoText = StringUtils.getIDCardNamebyId(getApplicationContext(), passenger.mSelectedCard.cardType) + " " + passenger.mSelectedCard.cardNumber;
				}

				// Name priority: applyUserName, then userName (marked as a Chinese name), then
				// "last first middle". The result is stored back into applyUserName, so later
				// redraws and submitOrder reuse it.
				if (passenger.applyUserName != null && ! passenger.applyUserName.equals("")) {
					name.setText(passenger.applyUserName);
				} else {
					if (passenger.userName != null && !passenger.userName.equals("")) {
						name.setText(passenger.userName);
						passenger.isUserCNName = true;
					} else {
						name.setText(enName);
						passenger.isUserCNName = false;
					}
					passenger.applyUserName = name.getText().toString().trim();
				}


                // Only public trips need a cost-center row.
                if (! condition.isForPublic) {
                    costCenterLayout.setVisibility(View.GONE);
                }

				// A chosen cost center is shown as is. Otherwise, once cost data has loaded, the
				// passenger's defaultCostCenter is matched by id against the first cost center's
				// items and assigned. This also happens on private trips, where submitOrder then
				// sends it.
				if(condition.isForPublic && passenger.costCenter != null){
					inforSector.setText(String.format(
							getString(R.string.flight_cost_center),
							passenger.costCenter.itemText));
				}else{
					if(costResponse != null){
						for(int n = 0; n < costResponse.costCenters.get(0).selecteItems.size(); n++){
							if(passenger.defaultCostCenter ==
									costResponse.costCenters.get(0).selecteItems.get(n).id){
								inforSector.setText(String.format(
										getString(R.string.flight_cost_center),
										costResponse.costCenters.get(0).selecteItems.get(n).itemText));
								passenger.costCenter = costResponse.costCenters.get(0).selecteItems.get(n);
							}
						}
					}
				}

				// The first row has no divider above it.
				if (i == 0) {
					line.setVisibility(View.GONE);
				}

				deleteBtn.setTag(i);
				deleteBtn.setOnClickListener(this);

				info.setText(infoText);

                // Deletion is disabled on public trips for the executor's own row, and for every
                // row when booking for oneself.
                if (condition.isForPublic && (!StringUtils.isEmpty(passenger.corpUID) && passenger.corpUID.equals(GuestKeeper.getInstance().executor.corpUID) || condition.isForSelf)) {
                    deleteBtn.setBackgroundResource(R.drawable.delete_card_info_unclicked);
                    deleteBtn.setOnClickListener(null);
                }
				editBtn.setTag(i);
				editBtn.setOnClickListener(this);

				final int height = getResources().getDimensionPixelSize(R.dimen.passenger_list_height);
				// Public rows are taller because they include the cost-center line.
				if (!condition.isForPublic) {

					passengerList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_and_margin_height));

				} else {

					passengerList.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, height);

				}
				// On public trips every row's delete button is turned into a plain passenger icon
				// with no listener, so public passengers cannot be removed from this screen.
				if (condition.isForPublic) {
					deleteBtn.setBackground(getResources().getDrawable(R.drawable.passenger));
					deleteBtn.setOnClickListener(null);
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setBackground(getResources().getDrawable(R.drawable.delete_card_info_pressed));
				}
			}
		}
	}

    /**
     * p is the passenger's row index from the view tag. The dialog lists the first cost center's
     * items, and a selection stores that item on the passenger and redraws the rows. costResponse
     * must already be non-null when this is called.
     */
    public void showCostCenterDialog(final int p) {

        getCostCenter();

        View layout = LayoutInflater.from(this).inflate(R.layout.delivery_type,null,false);
        LinearLayout root = (LinearLayout) layout.findViewById(R.id.delivery_list);
        int size = costResponse.costCenters.get(0).selecteItems.size();
        String[] items = new String[size];
        for(int i = 0;i < costResponse.costCenters.get(0).selecteItems.size() ;i++){
            items[i] = costResponse.costCenters.get(0).selecteItems.get(i).itemText;
        }
        for(int i = 0;i < costResponse.costCenters.get(0).selecteItems.size() ;i++){
            View view = LayoutInflater.from(this).inflate(R.layout.delivery_list,null,false);
            TextView tv = (TextView) view.findViewById(R.id.delivery_list_item);
            tv.setText(items[i]);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.gray_6));
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.select_costCenter_hint);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {
                PersonModel passenger = GuestKeeper.getInstance().guests.get(p);
                CostCenterSelectItem costCenter = costResponse.costCenters.get(0).selecteItems.get(which);
                passenger.costCenter = costCenter;
                addPassenger();
            }
        });
        builder.show();
    }

	/**
	 * The memory cache is tried first; otherwise the corp's cost centers are requested. Both
	 * success paths redraw the passengers so default cost centers get applied, then remove the
	 * loader. On failure the loader shows an error whose retry calls this method again.
	 */
	private void getCostCenter() {

		ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(GetCorpCostResponse.class.getName());
		if (response != null) {
			costResponse = (GetCorpCostResponse) response;
			addPassenger();
			removeLoadingFragment();
		} else {
			GetCorpCostRequest request = new GetCorpCostRequest();
			request.corpId = PreferencesKeeper.getUserCropId(getApplicationContext());
			UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
				@Override
				public void onSuccess(GetCorpCostResponse response) {
					costResponse = response;

					addPassenger();

					removeLoadingFragment();
				}

				@Override
				public void onFailure(int code, String errorMsg) {
					showErrorView(code, errorMsg);
				}
			});
		}
	}

	private void showErrorView(int code, String errorMsg) {

		// An empty message is replaced by the default error text.
		if (StringUtils.isEmpty(errorMsg)) {
			errorMsg = getString(R.string.defalut_error_msg);
		}
		Fragment fragment = getFragmentManager().findFragmentByTag(LoadingFragment.class.getSimpleName());
		// The error view is shown only if the loading fragment is still attached under its tag.
		if (fragment != null) {
			LoadingFragment mLoadingFragment = (LoadingFragment)fragment;
			mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
				@Override
				public void run() {
					getCostCenter();
				}
			}, true);
		}
	}

	private void removeLoadingFragment() {
		// The isAdded guard makes repeat calls harmless, e.g. when both a cache hit and the open
		// dialog path call getCostCenter.
		if (loadingFragment.isAdded()) {
			loadingFragment.stopSpinning();
			getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
		}
	}

	private String getAmount() {
		int count = GuestKeeper.getInstance().guests.size();
		// Same formula as setTotalPrice but in double, with the seat price parsed by
		// parseStringToDouble; the formatted amount goes to the result page and the analytics
		// event.
		double price = StringUtils.parseStringToDouble(seatModel.seatPrice) + Float.valueOf(corpServiceFee) + serviceFee;
		double dAmount = price * count;
		return StringUtils.formatDouble1(dAmount);
	}

	private void addContact() {
		// The default contact is the logged-in user; no email is set, so setContact hides the
		// email row.
		ContactModel model = new ContactModel();
		model.userName = userInfo.userName;
		model.mobilephone = userInfo.mobile;
		model.uId = userInfo.uid;
		contact = model;
	}

	/**
	 * Checks run in order and stop at the first failure: passengers (mode 2), a cost center for
	 * each public passenger, whether booking is allowed, a reason when a policy applies, and
	 * finally the contact.
	 */
	private boolean checkValue() {
		boolean b = CommonHelper.checkPassenger(this, GuestKeeper.getInstance().guests, 2);
        if(b){
            if(condition.isForPublic) {
                ArrayList<PersonModel> list = GuestKeeper.getInstance().guests;
                for (PersonModel p : list) {
                    if (p.costCenter == null) {
                        ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                        // Names the first passenger found without a cost center.
                        errorDialog.setErrorText(p.applyUserName + getString(R.string.select_costCenter));
                        errorDialog.show(getFragmentManager(), "");
                        return false;
                    }
                }
            }
        }

		 if(b){
			// Any value other than "T" blocks public bookings under a policy; putting the literal
			// first keeps a null value from throwing.
			if (!"T".equals(condition.isTrainBooking)) {
	               		 if(condition.isForPublic && corpPolicyResponse != null){
			 			ErrorInfoDialog dialog = new ErrorInfoDialog();
		           	 dialog.setErrorText(getString(R.string.can_not_booking));
		          	  dialog.show(getFragmentManager(), "");
		              return false;
		         }
         	}
		 	if (corpPolicyResponse != null && StringUtils.isEmpty(condition.selectedReasonCode)) {
				 showErrorDialog(getString(R.string.select_reason2));
				 return false;
			}
			 b = CommonHelper.checkContact(this, contact);
		}
		return b;
	}
	private void setContact() {

		// A null email hides the email row, while an empty string keeps it visible.
		if (contact != null) {
			contactName.setText(contact.userName);
			contactPhone.setText(contact.mobilephone);
			contactEmail.setText(contact.email);
			if(contact.email == null){
				contactEmail.setVisibility(View.GONE);
			}else{
				contactEmail.setVisibility(View.VISIBLE);	
			}
		}

	}

	private void showContactListPage() {
		Intent intent = new Intent(getApplicationContext(), TrainContactorActivity.class);
		// Only the result code is checked on return (2 in onActivityResult), not this request
		// code.
		startActivityForResult(intent, 1);
	}
	private void submitOrder() {

		final ProgressDialog dialog = new ProgressDialog();
		dialog.setInfo(getString(R.string.submit));
		// Not cancelable, so the user cannot act again until a callback dismisses it.
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), "");

		AddNewOrderRequest request = new AddNewOrderRequest();
		request.departCity = new String[] {mListModel.fromStationName, mListModel.fromStationPin};
		request.arriveCity = new String[] {mListModel.toStationName, mListModel.toStationPin};
		// Always uses the Chinese month-day pattern, whatever the UI language.
		request.departDate = condition.departDate.format("MM月DD日");



		// Public orders take their policy from the executor set in GuestKeeper; private orders
		// send policy "0" and an empty policy user id.
		if (condition.isForPublic) {
			request.feeType = "PUB";
			PersonModel executor = GuestKeeper.getInstance().executor;
			request.policyID = "" + executor.policyId;
			request.policyUID = executor.corpUID;
		} else {
			request.feeType = "OWN";
			request.policyID = "0";
			request.policyUID = "";
		}

		if (condition.isForSelf) {
			request.bookingType = "self";
		} else {
			request.bookingType = "other";
		}

		request.contactor = new TrainOrderContactor();
		request.contactor.contactID = contact.passengerID;
		request.contactor.userName = contact.userName;
		request.contactor.mobilephone = contact.mobilephone;

		request.route = new TrainOrderRoute();
		request.route.trainNumber = mListModel.trainNumber;
		request.route.trainTypeName = mListModel.trainType;
		request.route.fromStationName = mListModel.fromStationName;
		request.route.fromStationPin = mListModel.fromStationPin;
		request.route.depTime = mListModel.departTime;
		request.route.arriveTime = mListModel.arriveTime;
		request.route.toStationName = mListModel.toStationName;
		request.route.toStationPin = mListModel.toStationPin;
		request.route.runTime = "" + mListModel.runTime;
		request.route.depDate = mListModel.departDate;
		request.route.arrDate = mListModel.arriveDate;
		request.route.seatId =  seatModel.seatId;
		request.route.seatName =  seatModel.seatName;
		request.route.seatPrice = seatModel.seatPrice;

		 // Null when no policy applies, since onItemSelected is the only place that sets it.
		 request.rCCode1 = condition.selectedReasonCode;

		request.passengers = new ArrayList<>();
		ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;
		for (PersonModel model : guests) {
			TrainPassengerModel passenger = new TrainPassengerModel();
			passenger.passengerId = model.passengerId;
			// applyUserName is normally filled by addPassenger. The fallback uses userName for
			// card type 0, otherwise "last/first middle".
			if (model.applyUserName != null) {
				passenger.name = model.applyUserName;
			} else {
				if (model.mSelectedCard.cardType == 0) {
					passenger.name = model.userName;
				} else {
					passenger.name = model.lastName + "/" + model.firstName + " " + StringUtils.formatEmptyString(model.middleName);
				}
			}

			passenger.birthDate = model.birthday;
			// mSelectedCard must be non-null here, as it is dereferenced without a check.
			passenger.cardType = StringUtils.getZHCardTypebyId(model.mSelectedCard.cardType);
			passenger.cardNumber = model.mSelectedCard.cardNumber;
			passenger.corpUID = model.corpUID;
			// Each passenger gets one insurance unit of type 0 priced at corpServiceFee.
			passenger.insuranceNum = 1;
			passenger.insuranceType = 0;
			passenger.insuranceUnitPrice = corpServiceFee;

			// At most one cost-center entry per passenger, always at index 1.
			if (model.costCenter != null) {
				TrainCostCenterItem item = new TrainCostCenterItem();
				item.ccId = model.costCenter.id;
				item.ccIndex = 1;
				item.ccValue = model.costCenter.itemValue;
				passenger.costCenterItems.add(item);
			}
			request.passengers.add(passenger);
		}

		TrainBusinessHelper.submitOrder(request, new ResponseCallback<AddNewOrderResponse>() {
			@Override
			public void onSuccess(AddNewOrderResponse response) {
				dialog.dismissAllowingStateLoss();

				// On success the result page receives the order, the payment fields, the amount
				// and a summary ("date train from-to seat count"). finishAffinity on API 16+ also
				// closes the activities below in this task, then this one finishes.
				if (response.isSuccess) {
					Intent intent = new Intent(getApplicationContext(), OrderResultActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("orderId", response.orderId);
					intent.putExtra("amount", getAmount());
					intent.putExtra("paySerialId", response.paySerialId);
					intent.putExtra("payString", response.payString);
					String departDate = String.format((new DateTime(mListModel.departDate)).format("MM月DD日"));
					String body = departDate + " " + mListModel.trainNumber + " " + mListModel.fromStationName + "-" + mListModel.toStationName + " " + seatModel.seatName + " " + GuestKeeper.getInstance().guests.size() + getString(R.string.zhang);
					intent.putExtra("body", body);
					startActivity(intent);
					MobclickAgent.onEvent(getApplicationContext(), "submit_order_success", "Train;-￥" + getAmount());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						finishAffinity();
					}

					finish();
				} else {
					// A reply with isSuccess false is shown like a transport failure, with its
					// errorMsg.
					showFailedMsg(response.errorMsg);
				}

			}

			@Override
			public void onFailure(int code, String errorMsg) {
				dialog.dismissAllowingStateLoss();
				showFailedMsg(errorMsg);
				// Failures are logged to analytics together with the code and message.
				MobclickAgent.onEvent(getApplicationContext(), "submit_order_failed", "Train,code:" + code + ",msg:" + errorMsg);
			}
		});


	}

	private void showFailedMsg(String msg) {
		String error = "";
		// An empty message falls back to the generic submit-failed text.
		if (StringUtils.isEmpty(msg)) {
			error = getString(R.string.submit_order_failed);
		} else {
			error = msg;
		}
		showErrorDialog(error);
	}
	private void showErrorDialog(String error){
		ErrorInfoDialog errorDialog = new ErrorInfoDialog();
		errorDialog.setErrorText(error);
		errorDialog.show(getFragmentManager(), "");
	}
	private void showSelectPassengerFragment() {
		// Opens the picker with startActivityForResult under request code 11 and passes orderType;
		// onActivityResult redraws the rows when it returns.
		Intent in = new Intent(this,PersonListFragment.class);
		in.putExtra("orderType", orderType);
		startActivityForResult(in, 11);
	}
	private void toModifyPassengerPage(int pos) {
		ModifyPassengerFragment fragment = new ModifyPassengerFragment();

		// Passes the row index and whether the trip is public.
		fragment.setData(pos, condition.isForPublic, 1);
		fragment.setOnEditFinishedListener(new ModifyPassengerFragment.OnEditFinishedListener() {
			@Override
			public void setOnEditFinished(boolean isAdd) {
				TrainOrderActivity.this.removeModifyPassengerFragment();
				addPassenger();
			}
		});
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_right, 0)
				.add(R.id.layout_container, fragment, ModifyPassengerFragment.class.getSimpleName())
				.addToBackStack("")
				.commitAllowingStateLoss();

        getSupportActionBar().setTitle(getString(R.string.user_editPassenger));
		// Makes back close this fragment instead of opening the leave dialog.
		isShowModifyDown = true;
	}
	private void removeModifyPassengerFragment() {

		// Does nothing if the fragment is not found. Otherwise it removes it, pops the back stack
		// entry added in toModifyPassengerPage, restores the title and clears the flag.
		Fragment fragment = getFragmentManager().findFragmentByTag(ModifyPassengerFragment.class.getSimpleName());
		if (fragment != null) {
			getFragmentManager().beginTransaction()
					.setCustomAnimations(0, R.animator.slide_out_right)
					.remove(fragment)
					.commitAllowingStateLoss();

			getFragmentManager().popBackStack();

            getSupportActionBar().setTitle(R.string.train_order_label);
			isShowModifyDown = false;
		}

	}

}
