/*
 * Shows a list dialog for choosing a payment type and reports the choice to a listener as an index
 * into the full pay_type list. The host sets canCorpPay, and optionally canTaxiType, before the
 * dialog is built, and onCreateDialog reads them once to pick the item array. When canCorpPay is
 * false, the shorter pay_type1 array is shown and each position is shifted up by one before it
 * reaches the listener.
 */
package com.selbevia.android.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.UserInfoResponse;
import com.squareup.leakcanary.RefWatcher;

public class PayTypeDialogFragment extends DialogFragment {

    OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int type);
    }

    UserInfoResponse userInfo;

    boolean canCorpPay;
    boolean canTaxiType = false;
    public PayTypeDialogFragment() {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setCanCorpPay(boolean can) {
        this.canCorpPay = can;
    }
    public void setTaxiType(boolean taxiType){
        this.canTaxiType = taxiType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int payTypes = R.array.pay_type;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.select_pay_type);
        builder.positiveColorRes(R.color.blue);
        builder.negativeColorRes(R.color.blue);
        // The item array depends on canCorpPay alone: pay_type when it is true, pay_type1
        // otherwise, whatever canTaxiType holds.
        if (canTaxiType){
            if (!canCorpPay ) {
                builder.items(R.array.pay_type1);
            } else {
                builder.items(payTypes);
            }
        }else {
            if (!canCorpPay ) {
                builder.items(R.array.pay_type1);
            } else {
                builder.items(payTypes);
            }
        }

        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int pos, CharSequence charSequence) {
                // Example: without corporate pay, tapping the first shown item (pos 0) reports
                // type 1. With corporate pay, pos 0 reports type 0.
                if (mOnItemSelectedListener != null) {
                    // Without corporate pay the first option is missing, so shift the index
                    mOnItemSelectedListener.onItemSelected(canCorpPay? pos:pos+1);
                }
            }
        });

        return builder.build();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if it stays reachable.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
