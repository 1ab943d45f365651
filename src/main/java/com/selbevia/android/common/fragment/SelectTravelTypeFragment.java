package com.selbevia.android.common.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;

/**
 * Asks what kind of trip a booking is for: a business trip for oneself (11, shown with the
 * user's own policy), a business trip for others (22) or a private trip (33). The host closes
 * the dialog once told.
 */
public class SelectTravelTypeFragment extends DialogFragment implements View.OnClickListener {
    private String mSelfPolicyDesc;
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnConfirmedListener {
        void onConfirmed(int travelType);
    }

    /**
     * The user's own policy in words; null when it is not known.
     */
    public void setSelfPolicyDesc(String selfPolicyDesc) {
        mSelfPolicyDesc = selfPolicyDesc;
    }

    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_travel_type_fragment, null, false);
        TextView policyText = (TextView) view.findViewById(R.id.travel_type_self_policy);
        if (mSelfPolicyDesc == null) {
            policyText.setVisibility(View.GONE);
        } else {
            policyText.setText(mSelfPolicyDesc);
        }
        view.findViewById(R.id.travel_type_self).setOnClickListener(this);
        view.findViewById(R.id.travel_type_others).setOnClickListener(this);
        view.findViewById(R.id.travel_type_private).setOnClickListener(this);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.travel_type_title)
                .customView(view, false)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.travel_type_self:
                mOnConfirmedListener.onConfirmed(11);
                break;
            case R.id.travel_type_others:
                mOnConfirmedListener.onConfirmed(22);
                break;
            case R.id.travel_type_private:
                mOnConfirmedListener.onConfirmed(33);
                break;
        }
    }
}
