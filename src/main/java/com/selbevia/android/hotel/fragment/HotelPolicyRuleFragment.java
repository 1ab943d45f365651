/*
 * Asks the traveller to choose a reason for a room price shown against the travel policy's price,
 * then sends the booking on to the order form. The host sets the condition, prices, policy name,
 * reasons and room before the dialog is shown. onCreate clears any earlier reason, the spinner
 * writes the chosen reason into the shared condition, and the positive button checks that a reason
 * exists before it picks where to go. Which activity opens the order form depends on
 * condition.isForSelf, and the host must be that activity.
 */
package com.selbevia.android.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelPolicyRuleFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
    HotelsRoomPricePolicie policie;
    private float roomPrice;
    private int policyPrice;
    private String policyName;

    private ReasonAdapter priceReasonAdapter;
    private HotelConditionModel condition;
    private HotelRoomModel roomModel;
    private ArrayList<ReasonModel> hotelReasons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system re-creates has none of the setters' data, so it closes.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
            return;
        }
        // Clearing the shared reason forces a fresh choice in this dialog, because checkValue only
        // tests the reason for null.
        condition.selectedReason = null;
    }

    public void setCondition(HotelConditionModel condition, HotelsRoomPricePolicie policie) {
        this.condition = condition;
        this.policie = policie;
    }

    public void setPrice(float roomPrice, int policyPrice) {
        this.roomPrice = roomPrice;
        this.policyPrice = policyPrice;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setReasons(ArrayList<ReasonModel> list) {
        hotelReasons = list;
    }

    public void setSelectedRoom(HotelRoomModel room) {
        this.roomModel = room;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_policy_rule_layout, null, false);
        View dayReason = view.findViewById(R.id.day_reason);
        dayReason.setVisibility(View.GONE);
        View discountReason = view.findViewById(R.id.discount_reason);
        discountReason.setVisibility(View.GONE);
        TextView priceText = (TextView) view.findViewById(R.id.price_text);
        Spinner spinnerPrice = (Spinner) view.findViewById(R.id.spinner_price_reason);

        // The arguments go in this order (room price as text, policy name, policy price) and must
        // match the placeholders of policy_rule_title.
        String text = String.format(getString(R.string.policy_rule_title), String.valueOf(roomPrice), policyName, policyPrice);
        priceText.setText(text);
        priceReasonAdapter = new ReasonAdapter(getActivity(), getString(R.string.select_reason));
        // hotelReasons must be set before the dialog is built, and codes are added in list order
        // so spinner positions line up with list indexes plus one.
        for (ReasonModel model : hotelReasons) {
            priceReasonAdapter.add(model.reasonCode);
        }
        spinnerPrice.setAdapter(priceReasonAdapter);
        spinnerPrice.setOnItemSelectedListener(this);

        return ViewHelper.buildDialog(getActivity(), R.string.select_reason1, view, new ViewHelper.OnPositiveBtnClickedListener() {
            @Override
            public void onPositiveBtnClicked(MaterialDialog dialog) {
                // dialog.dismiss runs only once a reason is chosen; otherwise the error dialog
                // from checkValue is shown instead.
                if (checkValue()) {
                    dialog.dismiss();

                    // Only the exact string "T" allows booking; null or any other value shows the
                    // can-not-book error.
                    if (!"T".equals(condition.isHotelBooking)) {
                        showErrorDialog(getString(R.string.can_not_booking));
                    } else if (condition.isForSelf) {
                        // The self-booking path needs HotelDetailActivity as host and the other
                        // path needs SelectPolicyActivity, or the cast throws.
                        HotelDetailActivity activity = (HotelDetailActivity) getActivity();
                        activity.toFillOrderPage(roomModel, policie);
                    } else {//其他人订单
                        SelectPolicyActivity activity = (SelectPolicyActivity) getActivity();
                        activity.toFillOrderPage(roomModel, policie);
                    }

                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the prompt and changes nothing; position 2, for example, selects
        // hotelReasons.get(1).
        if (position != 0) {
            condition.selectedReason = hotelReasons.get(position - 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean checkValue() {
        boolean ret = true;
        if (condition.selectedReason == null) {
            ret = false;
            showErrorDialog(getString(R.string.reason_price_title));
        }

        return ret;
    }

    private void showErrorDialog(String text) {
        ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog();
        errorInfoDialog.setErrorText(text);
        // The error dialog is shown with an empty tag through the same fragment manager as this
        // dialog.
        errorInfoDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed dialog to LeakCanary, which reports it if it stays reachable after
        // garbage collection.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
