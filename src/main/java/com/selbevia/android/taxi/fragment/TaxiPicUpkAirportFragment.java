/*
 * Drives the airport pickup booking form: each tappable row forwards to the host
 * TaxiPickAirportActivity, and the host fills the flight, time, place, car type and cost center
 * text through the setters here. The fragment keeps who the booking is for and the pay type chosen
 * with the cost switch. The booking person starts as the cached user and is replaced by the result
 * from SelectContactActivity. The submit button starts gray and disabled until
 * updateSubmitBtn(true) is called. The host must be a TaxiPickAirportActivity, since every handler
 * casts getActivity() to it.
 */
package com.selbevia.android.taxi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.MySwitch;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.activity.SelectContactActivity;
import com.selbevia.android.taxi.activity.TaxiPickAirportActivity;
import com.squareup.leakcanary.RefWatcher;

public class TaxiPicUpkAirportFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "TaxiPickAirportFragment";
    TextView taxiTypeText;
    TextView flightNum;
    TextView flightHint;
    TextView timeHhint;
    TextView costCenterInfo;
    LinearLayout bookingTimeLayout;
    TextView bookingTime;
    TextView bookingName;
    TextView departView;
    TextView selectAirportView;
    LinearLayout selectTypeLayout;
    LinearLayout bookingOtherLayout;
    TextView submitTaxiType;
    LinearLayout costCenterlayout;
    MySwitch pickUpCostSwitch;
    TextView pickTypeText;
    /**
     * 1 when the company pays and 2 when the user pays, matching the use_car_company and
     * use_car_private texts set with it. Only the switch listener assigns it, so it stays 0 until
     * that listener runs.
     */
    int pickPayType;
    /**
     * Passenger the order is for. It starts as the cached user and is replaced by a contact picked
     * in SelectContactActivity.
     */
    PersonModel bookingPersonModel;
    /**
     * Cached account data read in onCreateView. The pay rules and the "for self" label read it
     * directly, so it must be cached before the view is created.
     */
    UserInfoResponse userInfo;
    View pickPayTypeBtn;
    /**
     * Each branch except booking time, pay tips and contact selection calls setIsFrom(false) on
     * the host before its action. Contact selection starts SelectContactActivity with request code
     * 1, which onActivityResult matches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.flight_num_layout:
                TaxiPickAirportActivity airport =  (TaxiPickAirportActivity)getActivity();
                airport.setIsFrom(false);
                airport.toFlightNumInfoPage();
                break;
            case R.id.booking_time_layout:
                TaxiPickAirportActivity taxiAct =  (TaxiPickAirportActivity)getActivity();
                taxiAct.addTaxiDatePickerFragment(true);
                break;
            case R.id.depart:
                TaxiPickAirportActivity taxiPickAirportActivity =  (TaxiPickAirportActivity)getActivity();
                taxiPickAirportActivity.setIsFrom(false);
                taxiPickAirportActivity.setPickUpValue();
                break;
            case R.id.select_airport:
                TaxiPickAirportActivity taxiPickAirport =  (TaxiPickAirportActivity)getActivity();
                taxiPickAirport.setIsFrom(false);
                taxiPickAirport.initAirportData();
                break;
            case R.id.select_type:
                TaxiPickAirportActivity taxiPickAirportActivity1 =  (TaxiPickAirportActivity)getActivity();
                taxiPickAirportActivity1.setIsFrom(false);
                taxiPickAirportActivity1.checkSelectCarTypeValue();
                break;
            case R.id.pick_pay_tips:
                TaxiPickAirportActivity taxiAction =  (TaxiPickAirportActivity)getActivity();
                taxiAction.showPayTipsDialog();
                break;
            case R.id.booking_other_layout:
                Intent intent = new Intent(getActivity(), SelectContactActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.cost_center_info_layout:
                TaxiPickAirportActivity airtaxiPickAirport =  (TaxiPickAirportActivity)getActivity();
                airtaxiPickAirport.setIsFrom(false);
                airtaxiPickAirport.showCostCenterDialog();
                break;
            case R.id.submit_taxi_type:
                TaxiPickAirportActivity submitOrder =  (TaxiPickAirportActivity)getActivity();
                submitOrder.setIsFrom(false);
                submitOrder.submitOrder();

                break;
        }
    }
    /**
     * The arrival hint is the localized label followed by time. Airport selection stays tappable
     * only while flightNumString is null; with a flight number its listener is removed.
     */
    public void setFlightNumString(String flightNumString,String time){
        flightNum.setText(flightNumString);
        flightHint.setText(getString(R.string.arrvive_time) + time);
        if(flightNumString == null){
            selectAirportView.setOnClickListener(this);
        }else{
            selectAirportView.setOnClickListener(null);
        }
    }
    /**
     * Binds every row to onClick, labels the booking with the cached user's name and sets the
     * first pay text through initPayType. The arrival hint is hidden when CommonHelper reports
     * English.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_pick_up_fragment_layout, container,  false);
        bookingPersonModel = new PersonModel();
        userInfo = CacheManager.getInstance().getUserInfo(getActivity());
        flightNum = (TextView) view.findViewById(R.id.flight_num);
        flightHint = (TextView) view.findViewById(R.id.flight_hint);
        if(CommonHelper.isEnlishLanuage(getActivity())) {
            flightHint.setVisibility(View.GONE);
        }else{
            flightHint.setVisibility(View.VISIBLE);
        }
        timeHhint = (TextView) view.findViewById(R.id.time_hint);
        timeHhint.setVisibility(View.GONE);

        LinearLayout flightNumLayout = (LinearLayout) view.findViewById(R.id.flight_num_layout);
        flightNumLayout.setOnClickListener(this);

        bookingTimeLayout = (LinearLayout) view.findViewById(R.id.booking_time_layout);
        bookingTimeLayout.setOnClickListener(this);

        pickPayTypeBtn = view.findViewById(R.id.pick_pay_tips);
        pickPayTypeBtn.setOnClickListener(this);

        departView = (TextView) view.findViewById(R.id.depart);
        departView.setOnClickListener(this);
        selectAirportView = (TextView) view.findViewById(R.id.select_airport);
        selectAirportView.setOnClickListener(this);

        taxiTypeText = (TextView) view.findViewById(R.id.taxi_type);
        selectTypeLayout = (LinearLayout) view.findViewById(R.id.select_type);
        selectTypeLayout.setOnClickListener(this);

        bookingOtherLayout = (LinearLayout) view.findViewById(R.id.booking_other_layout);
        bookingOtherLayout.setOnClickListener(this);

        costCenterlayout = (LinearLayout) view.findViewById(R.id.cost_center_info_layout);
        costCenterlayout.setOnClickListener(this);
        bookingName = (TextView) view.findViewById(R.id.booking_name);
        bookingTime = (TextView) view.findViewById(R.id.booking_time);
        final View costLine = view.findViewById(R.id.pick_cost_line);
        pickTypeText = (TextView) view.findViewById(R.id.pick_pay_type_name);
        pickTypeText.setText(getText(R.string.use_car_company));

        pickUpCostSwitch  = (MySwitch) view.findViewById(R.id.pick_up_cost_switch);
        // Checked means the user pays privately: the cost center row and its divider are hidden
        // and the host gets setPickCost(false, 2). Unchecked asks for company billing, which first
        // needs booking access from orderRange.
        pickUpCostSwitch.setOncheckListener(new MySwitch.OnCheckListener() {
            @Override
            public void onCheck(boolean check) {

                TaxiPickAirportActivity pickAirportActivity = (TaxiPickAirportActivity) getActivity();
                if(check){
                    costCenterlayout.setVisibility(View.GONE);
                    costLine.setVisibility(View.GONE);
                    pickTypeText.setText(getText(R.string.use_car_private));
                    pickPayType = 2;
                    pickAirportActivity.setPickCost(false, pickPayType);

                }else{
                    // Without booking access the switch is forced back on and an error is shown.
                    // The return skips setPickCost and updateSubmitBtn, so the host keeps its
                    // previous pay state.
                    if(!TaxiHelper.hasBookingAccess(userInfo.orderRange)){
                        showErrDialog(getString(R.string.text_info_orderRange));
                        pickUpCostSwitch.setChecked(true);
                        pickTypeText.setText(getText(R.string.use_car_private));
                        pickPayType = 2;
                        return;
                    }
                    // Company pay (1) needs both canUserCorpPay and zcUseCorpPay above zero. For
                    // example, 1 and 0 gives private pay (2), yet the cost center row is still
                    // shown and setPickCost still gets true.
                    if(userInfo.canUserCorpPay > 0 && userInfo.zcUseCorpPay > 0){
                        pickPayType = 1;
                        pickTypeText.setText(getText(R.string.use_car_company));
                    }else{
                        pickPayType = 2;
                        pickTypeText.setText(getText(R.string.use_car_private));
                    }
                    costCenterlayout.setVisibility(View.VISIBLE);
                    costLine.setVisibility(View.VISIBLE);
                    pickAirportActivity.setPickCost(true, pickPayType);
                }

                pickAirportActivity.updateSubmitBtn();
            }
        });
        costCenterInfo = (TextView) view.findViewById(R.id.cost_center_info);
        submitTaxiType = (TextView) view.findViewById(R.id.submit_taxi_type);
        submitTaxiType.setOnClickListener(this);
        // Submit starts gray and disabled. Of the shown code, only updateSubmitBtn(true) enables
        // it.
        submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        submitTaxiType.setEnabled(false);

        // Until a contact is chosen, the booking is for the cached user.
        bookingPersonModel.userName = userInfo.userName;
        bookingPersonModel.mobile = userInfo.mobile;
        bookingName.setText(getString(R.string.for_self) + " " + userInfo.userName);
        initPayType();
        return view;
    }
    /**
     * Limits the booking time row's enlargement to once per fragment instance.
     */
    boolean isfirst = true;
    /**
     * Shows the time. When a flight number is present it also reveals the time hint and, the first
     * time, grows the row height by a quarter. For example, 80 px becomes 80 * 5 / 4 = 100. Only a
     * fixed height grows: WRAP_CONTENT (-2) stays -2 under integer division.
     */
    public void setBookingTime(String time){
        bookingTime.setText(time);
        if(flightNum.getText() == null || flightNum.getText().equals("")){
        }else{
            timeHhint.setVisibility(View.VISIBLE);
            if(isfirst){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookingTimeLayout.getLayoutParams();
                params.height = params.height * 5 / 4;
                bookingTimeLayout.setLayoutParams(params);
                isfirst = false;
            }

        }
    }
    public void setDepartString(String departString){

        departView.setText(departString);
    }
    public void setAirportString(String airportString){

        selectAirportView.setText(airportString);
    }
    public void setCostString(String costString){

        costCenterInfo.setText(costString);
    }
    public void setTaxiTypeString(String costString){

        taxiTypeText.setText(costString);
    }
    /**
     * Sets the first switch state and pay text by the same rules as the switch listener. No
     * booking access turns the switch on with private text; otherwise company text needs both
     * corp-pay flags above zero. It neither sets pickPayType nor calls the host.
     */
    public void initPayType(){
        if(!TaxiHelper.hasBookingAccess(userInfo.orderRange)){
            pickUpCostSwitch.setChecked(true);
            pickTypeText.setText(getText(R.string.use_car_private));
        }else {
            if (userInfo.canUserCorpPay > 0 && userInfo.zcUseCorpPay > 0) {
                pickTypeText.setText(getText(R.string.use_car_company));
            } else {
                pickTypeText.setText(getText(R.string.use_car_private));
            }
        }
    }
    /**
     * Does nothing when the fragment is detached, since getResources() needs an attached fragment.
     * Enabled uses taxi_normal_color; disabled returns to the gray of the starting state.
     */
    public void updateSubmitBtn(boolean isLight){
        if(isAdded()&& getActivity() != null){
            if(isLight){
                submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
                submitTaxiType.setEnabled(true);
            }else{
                submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                submitTaxiType.setEnabled(false);
            }
        }
    }
    /**
     * Shows the message in an ErrorInfoDialog through this fragment's FragmentManager.
     */
    public void showErrDialog(String str){
        ErrorInfoDialog dialog= new ErrorInfoDialog();
        dialog.setErrorText(str);
        dialog.show(getFragmentManager() , "");
    }
    /**
     * Handles the contact picker started in onClick, acting only on request 1 with result code 100
     * and non-null data. The ContactModel in the "data" extra replaces the booking person, and it
     * is passed to the host as well. The label gets the "for self" prefix only when both mobile
     * and name equal the cached user's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 100){
            if(data != null){
                ContactModel model = (ContactModel)data.getSerializableExtra("data");
                bookingPersonModel.userName = model.userName;
                bookingPersonModel.mobile = model.mobilephone;
                if(model.mobilephone.equals(userInfo.mobile) && model.userName.equals(userInfo.userName)){
                    bookingName.setText(getString(R.string.for_self) + "  "+ model.userName);
                }else {
                    bookingName.setText(model.userName);
                }
                TaxiPickAirportActivity airportActivity = (TaxiPickAirportActivity)getActivity();
                airportActivity.setIsFrom(false);
                airportActivity.setBookingPersonModel(model);
            }
        }
    }
    /**
     * LeakCanary watches the destroyed fragment and reports it if it is still retained.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
