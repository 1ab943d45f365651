/*
 * Builds a confirmation dialog from a FlightPolicyRuleModel that setData supplies before the
 * dialog is shown. It lists the policy name and then one line for each rule the fare breaks. The
 * title names the depart or back leg, and the positive button calls the OnConfirmedListener. A
 * copy re-created by the system closes itself in onCreate before any dialog is built.
 */
package com.selbevia.android.flight.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.utils.StringUtils;

/**
 * Tells which of the policy's flight rules a chosen fare breaks; going on with the booking tells
 * the listener.
 */
public class FlightPolicyRuleFragment extends DialogFragment {
    private FlightPolicyRuleModel mResultModel;
    private boolean mIsBackTrip;
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnConfirmedListener {
        void onConfirmed();
    }

    public void setData(FlightPolicyRuleModel resultModel, boolean isBackTrip) {
        mResultModel = resultModel;
        mIsBackTrip = isBackTrip;
    }

    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system re-creates has none of the setters' data, so it closes.
        if (savedInstanceState != null) {
            // With showsDialog off, onCreateDialog is not called, so the unset mResultModel is
            // never read while this copy dismisses itself.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Line one is always the policy name; each rule whose legal flag is false adds a line with
        // the fare's value and the policy's limit, so a fare breaking the price and discount rules
        // gives three lines.
        StringBuilder content = new StringBuilder(getString(R.string.flight_policy_rule_name, mResultModel.policy.policyName));
        if (!mResultModel.isPreDaysLegal) {
            content.append("\n").append(getString(R.string.flight_policy_rule_pre_days,
                    mResultModel.currentPreDays, mResultModel.policy.fltPreBookDays));
        }
        if (!mResultModel.isPriceLegal) {
            content.append("\n").append(getString(R.string.flight_policy_rule_price,
                    mResultModel.currentPrice, mResultModel.policyPrice));
        }
        if (!mResultModel.isDiscountLegal) {
            // Both discounts go through the same language-aware formatter, so the fare's figure
            // and the limit read alike.
            content.append("\n").append(getString(R.string.flight_policy_rule_discount,
                    StringUtils.getDiscountByLanguage(mResultModel.currentDiscount, getActivity()),
                    StringUtils.getDiscountByLanguage(mResultModel.policy.discountRc, getActivity())));
        }
        String leg = getString(mIsBackTrip ? R.string.back_trip : R.string.depart_tip);

        return new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.flight_policy_rule_title, leg))
                .content(content.toString())
                .positiveText(R.string.flight_policy_rule_go_on)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.blue)
                .negativeColorRes(R.color.blue)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the positive button has a callback; setOnConfirmedListener has to
                        // be called before the dialog is shown.
                        mOnConfirmedListener.onConfirmed();
                    }
                })
                .build();
    }
}
