/*
 * Form for booking a taxi to the airport, hosted by TaxiPickAirportActivity: each tap is cast to
 * that activity and delegated to it, most after setIsFrom(true). The host writes chosen values
 * back through the setter methods, which touch views and so need onCreateView to have run first.
 * The cost switch picks private or company payment from the cached user info and reports it with
 * setSeeCost and updateSubmitBtn. A contact chosen in SelectContactActivity replaces the booking
 * person and is passed to the host. The only value that may arrive before the view exists is the
 * departure text given to setData.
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
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.activity.SelectContactActivity;
import com.selbevia.android.taxi.activity.TaxiPickAirportActivity;
import com.squareup.leakcanary.RefWatcher;

public class TaxiSeeOffAirportFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts empty so the departure view shows blank text when setData was not called before
     * onCreateView.
     */
    String departString = "";
    public static final String TAG = "TaxiCarryAirportFragment";
    TextView seePayText;
    View seePayTypeBtn;
    LinearLayout bookingOtherLayout;
    LinearLayout costCenterlayout;
    MySwitch seeOffCostSwitch;
    TextView departView;
    TextView selectAirportView;
    TextView submitTaxiType;
    LinearLayout selectTypeLayout;
    TextView taxiTypeText;
    TextView bookingName;
    TextView bookingTime;
    TextView costCenterInfo;
    /**
     * Loaded from the cache in onCreateView and read by the pay-type rules and the contact
     * comparison.
     */
    UserInfoResponse userInfo;
    /**
     * Starts as the logged-in user and is overwritten by a contact picked from
     * SelectContactActivity.
     */
    PersonModel bookingPersonModel;
    /**
     * Set to 1 for company payment and 2 for private payment, only by the switch listener; it
     * keeps the int default 0 until the switch first changes.
     */
    int seePayType;//接单费用是否公司支付

    /**
     * Every case casts getActivity() to TaxiPickAirportActivity, so this fragment must be hosted
     * by that activity. The booking-time and pay-tips cases skip setIsFrom(true).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.depart:
                TaxiPickAirportActivity taxiPickAirportActivity2 = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity2.setIsFrom(true);
                taxiPickAirportActivity2.setSeeOffValue();
                break;
            case R.id.select_type:
                TaxiPickAirportActivity taxiPickAirportActivity3 = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity3.setIsFrom(true);
                taxiPickAirportActivity3.checkSelectCarTypeValue();
                break;
            case R.id.select_airport:
                TaxiPickAirportActivity taxiPickAirportActivity = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity.setIsFrom(true);
                taxiPickAirportActivity.initAirportData();
                break;
            case R.id.submit_taxi_type:
                TaxiPickAirportActivity taxiPickAirportActivity4 = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity4.setIsFrom(true);
                taxiPickAirportActivity4.submitOrder();
                break;
            // Request code 1 is the one onActivityResult checks to read the picked contact.
            case R.id.booking_other_layout:
                final Intent intent = new Intent(getActivity(), SelectContactActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.booking_time_layout:
                final TaxiPickAirportActivity taxiPickAirportActivity1 = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity1.addTaxiDatePickerFragment(false);
                break;
            case R.id.cost_center_info_layout:
                final TaxiPickAirportActivity taxiPickAirportActivity5 = (TaxiPickAirportActivity) getActivity();
                taxiPickAirportActivity5.setIsFrom(true);
                taxiPickAirportActivity5.showCostCenterDialog();
                break;
            case R.id.see_pay_tips:
                final TaxiPickAirportActivity taxiAct = (TaxiPickAirportActivity) getActivity();
                taxiAct.showPayTipsDialog();

                break;
            default:

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_see_off_fragment_layout, container, false);
        bookingPersonModel = new PersonModel();
        userInfo = CacheManager.getInstance().getUserInfo(getActivity());
        LinearLayout bookingTimeLayout = (LinearLayout) view.findViewById(R.id.booking_time_layout);
        bookingTimeLayout.setOnClickListener(this);
        taxiTypeText = (TextView) view.findViewById(R.id.taxi_type);
        departView = (TextView) view.findViewById(R.id.depart);
        departView.setOnClickListener(this);
        selectAirportView = (TextView) view.findViewById(R.id.select_airport);
        selectAirportView.setOnClickListener(this);
        selectTypeLayout = (LinearLayout) view.findViewById(R.id.select_type);
        selectTypeLayout.setOnClickListener(this);
        bookingOtherLayout = (LinearLayout) view.findViewById(R.id.booking_other_layout);
        bookingOtherLayout.setOnClickListener(this);
        costCenterlayout = (LinearLayout) view.findViewById(R.id.cost_center_info_layout);
        costCenterlayout.setOnClickListener(this);
        bookingName = (TextView) view.findViewById(R.id.booking_name);
        bookingTime = (TextView) view.findViewById(R.id.booking_time);
        seePayTypeBtn = view.findViewById(R.id.see_pay_tips);
        seePayTypeBtn.setOnClickListener(this);
        // Final so the switch listener can hide and show this divider together with the
        // cost-center row.
        final View costLine = view.findViewById(R.id.see_cost_line);
        seePayText = (TextView) view.findViewById(R.id.see_pay_type_name);
        // Default label, which initPayType replaces at the end of this method.
        seePayText.setText(getText(R.string.use_car_company));
        seeOffCostSwitch = (MySwitch) view.findViewById(R.id.see_off_cost_switch);
        // Checked means private payment: the cost-center row is hidden and the host gets
        // setSeeCost(false, 2). Unchecked tries company payment.
        seeOffCostSwitch.setOncheckListener(new MySwitch.OnCheckListener() {
            @Override
            public void onCheck(boolean check) {
                final TaxiPickAirportActivity pickAirportActivity = (TaxiPickAirportActivity) getActivity();
                if (check) {
                    costCenterlayout.setVisibility(View.GONE);
                    costLine.setVisibility(View.GONE);
                    seePayText.setText(getText(R.string.use_car_private));
                    seePayType = 2;

                    pickAirportActivity.setSeeCost(false, seePayType);
                } else {
                    // A user without booking access per orderRange cannot turn company payment on:
                    // an error is shown, the switch is set back to checked and the method returns
                    // early, so neither setSeeCost nor updateSubmitBtn is called.
                    if (!TaxiHelper.hasBookingAccess(userInfo.orderRange)) {
                        showErrDialog(getString(R.string.text_info_orderRange));
                        seeOffCostSwitch.setChecked(true);
                        seePayText.setText(getText(R.string.use_car_private));
                        seePayType = 2;
                        return;
                    } else if (userInfo.canUserCorpPay > 0 && userInfo.zcUseCorpPay > 0) {
                        seePayType = 1;//默认公司支付
                        seePayText.setText(getText(R.string.use_car_company));
                    } else {
                        seePayType = 2;
                        seePayText.setText(getText(R.string.use_car_private));
                    }
                    costCenterlayout.setVisibility(View.VISIBLE);
                    costLine.setVisibility(View.VISIBLE);
                    pickAirportActivity.setSeeCost(true, seePayType);
                }
                pickAirportActivity.updateSubmitBtn();

            }
        });
        costCenterInfo = (TextView) view.findViewById(R.id.cost_center_info);
        submitTaxiType = (TextView) view.findViewById(R.id.submit_taxi_type);
        submitTaxiType.setOnClickListener(this);
        // The submit button starts gray and disabled until the host calls updateSubmitBtn(true).
        submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        submitTaxiType.setEnabled(false);
        departView.setText(departString);

        bookingPersonModel.userName = userInfo.userName;
        bookingPersonModel.mobile = userInfo.mobile;
        // The own-name label uses a single space, while the matching label in onActivityResult
        // uses two.
        bookingName.setText(getString(R.string.for_self) + " " + userInfo.userName);
        // Runs after the switch and label exist, since it may change both.
        initPayType();
        return view;
    }

    /**
     * Only stores the text; onCreateView copies it into the view. Once the view exists,
     * setDepartString is used instead.
     */
    public void setData(String departString) {
        this.departString = departString;
    }

    public void setDepartString(String departString) {
        departView.setText(departString);
    }

    public void setAirportString(String airportString) {
        selectAirportView.setText(airportString);
    }

    public void setTaxiTypeString(String costString) {
        taxiTypeText.setText(costString);
    }

    /**
     * Sets the switch and label from the same rules as the listener, but leaves seePayType alone
     * and tells the host nothing. Without booking access the switch is forced to checked
     * (private).
     */
    public void initPayType() {
        if (!TaxiHelper.hasBookingAccess(userInfo.orderRange)) {
            seeOffCostSwitch.setChecked(true);
            seePayText.setText(getText(R.string.use_car_private));
        } else if (userInfo.canUserCorpPay > 0 && userInfo.zcUseCorpPay > 0) {
            seePayText.setText(getText(R.string.use_car_company));
        } else {
            seePayText.setText(getText(R.string.use_car_private));
        }
    }

    /**
     * Fills in the airport and stops further taps on that view from opening the airport chooser.
     */
    public void setAirportClick(String airportString) {
        selectAirportView.setText(airportString);
        selectAirportView.setClickable(false);
    }

    public void setBookingTime(String date) {
        bookingTime.setText(date);
    }

    public void setCostString(String costString) {
        costCenterInfo.setText(costString);
    }

    /**
     * Guarded by isAdded() because getResources() throws when the fragment is detached; a detached
     * call changes nothing.
     */
    public void updateSubmitBtn(boolean isLight) {
        if (isLight) {
            if (isAdded()) {
                submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));
                submitTaxiType.setEnabled(true);
            }
        } else {
            if (isAdded()) {
                submitTaxiType.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                submitTaxiType.setEnabled(false);
            }
        }
    }

    public void showErrDialog(String errorText) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(errorText);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Handles only request code 1 with result code 100; any other result, or null data, leaves the
     * booking person unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 100) {
            if (data != null) {
                final ContactModel model = (ContactModel) data.getSerializableExtra("data");
                bookingPersonModel.userName = model.userName;
                bookingPersonModel.mobile = model.mobilephone;
                // The picked contact gets the own-name prefix only when both mobile and name match
                // the cached user.
                if (model.mobilephone.equals(userInfo.mobile) && model.userName.equals(userInfo.userName)) {
                    bookingName.setText(getString(R.string.for_self) + "  " + model.userName);
                } else {
                    bookingName.setText(model.userName);
                }

                // The host is told of the new booking person after the local model and label have
                // been updated.
                TaxiPickAirportActivity airportActivity = (TaxiPickAirportActivity) getActivity();
                airportActivity.setIsFrom(true);
                airportActivity.setBookingPersonModel(model);

            }
        }
    }

    /**
     * Passes the fragment to LeakCanary after destruction so it is reported if it stays reachable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
