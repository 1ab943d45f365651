/*
 * Shows one approval item passed as the "model" extra and lets the user approve or reject it.
 * onCreate fills in the order, applicant, passengers, flight, amount and any violation reason. It
 * then asks the server for reject reasons and appends them to the spinner's adapter. Rejecting
 * needs a reason chosen in the spinner and sends at once, while approving first asks for
 * confirmation. Both go through operate, which holds a non-cancelable progress dialog until the
 * server answers.
 */
package com.selbevia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.business.flight.ApprovalOperateRequest;
import com.selbevia.android.business.flight.ApprovalOperateResponse;
import com.selbevia.android.business.flight.GetRejectReasonRequest;
import com.selbevia.android.business.flight.GetRejectReasonResponse;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.utils.StringUtils;

/**
 * An approval waiting for the user (an Activity despite its name): the order it is for, and
 * approve, or reject with a reason and a remark. Returns RESULT_OK once the decision is taken.
 */
public class ApprovalDetailFragment extends BaseActivity implements View.OnClickListener {
    private ApprovalItemModel mModel;
    private Spinner mReasonSpinner;
    private EditText mRemark;
    private ReasonAdapter mReasonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_detail_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.approval_detail_title);
        // Every field below is read from this extra, so the starting intent must carry an
        // ApprovalItemModel under "model".
        mModel = (ApprovalItemModel) getIntent().getSerializableExtra("model");
        ((TextView) findViewById(R.id.approval_order)).setText(getString(R.string.approval_detail_order, mModel.orderID));
        ((TextView) findViewById(R.id.approval_applicant)).setText(getString(R.string.approval_detail_applicant, mModel.applyUserName));
        ((TextView) findViewById(R.id.approval_passengers)).setText(getString(R.string.approval_detail_passengers, mModel.passengerNames));
        ((TextView) findViewById(R.id.approval_flight)).setText(getString(R.string.approval_detail_flight, mModel.flightNo,
                getString(R.string.schedule_route, mModel.dCityName, mModel.aCityName), mModel.takeOffTime));
        ((TextView) findViewById(R.id.approval_amount)).setText(getString(R.string.approval_detail_amount, mModel.amount));
        TextView violation = (TextView) findViewById(R.id.approval_violation);
        // With no violation reason the line is removed from the layout rather than shown empty.
        if (StringUtils.isEmpty(mModel.violationReason)) {
            violation.setVisibility(View.GONE);
        } else {
            violation.setText(getString(R.string.approval_detail_violation, mModel.violationReason));
        }
        mReasonSpinner = (Spinner) findViewById(R.id.approval_reason);
        // The adapter gets the prompt text, which the reject check expects at position 0.
        mReasonAdapter = new ReasonAdapter(this, getString(R.string.select_reason));
        mReasonSpinner.setAdapter(mReasonAdapter);
        mRemark = (EditText) findViewById(R.id.approval_remark);
        findViewById(R.id.approval_approve).setOnClickListener(this);
        findViewById(R.id.approval_reject).setOnClickListener(this);
        getRejectReasons();
    }

    private void getRejectReasons() {
        // Runs asynchronously and appends the reasons when the reply arrives; on failure a toast
        // shows the server's message and the spinner keeps what it had.
        FlightBussinessHelper.getRejectReason(new GetRejectReasonRequest(), new ResponseCallback<GetRejectReasonResponse>() {
            @Override
            public void onSuccess(GetRejectReasonResponse response) {
                mReasonAdapter.addAll(response.reasonList);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ViewHelper.showToast(getWindow().getDecorView(), errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the approve and reject buttons use this listener, so every click other than reject
        // is an approval.
        if (v.getId() == R.id.approval_reject) {
            int position = mReasonSpinner.getSelectedItemPosition();
            // Position 0 is the prompt and -1 is AdapterView.INVALID_POSITION, so both stop the
            // rejection with a toast.
            if (position <= 0) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.select_rejection_reason);
                return;
            }
            // Rejection is sent without a confirmation dialog; the remark may be empty.
            operate(2, mReasonAdapter.getItem(position), mRemark.getText().toString());
            return;
        }
        // Inflated without a parent because the dialog attaches the custom view itself.
        View view = LayoutInflater.from(this).inflate(R.layout.back_layout, null, false);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.pass_approval_sure);
        new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.blue)
                .positiveColorRes(R.color.blue)
                .customView(view, false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // An approval sends neither a reason nor a remark.
                        operate(1, null, null);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the decision (operationType 1 approve, 2 reject); on success closes with RESULT_OK.
     */
    private void operate(final int operationType, String reason, String remark) {
        ApprovalOperateRequest request = new ApprovalOperateRequest();
        // The approver is the user cached by CacheManager; operationType, reason and remark pass
        // through unchanged.
        request.approvalPersonUID = CacheManager.getInstance().getUserInfo(this).uid;
        request.approvalID = mModel.approvalID;
        request.operationType = operationType;
        request.rejectReason = reason;
        request.rejectRemark = remark;
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_submit));
        // Not cancelable, so the screen stays covered and no second decision can be sent until the
        // server answers.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "");
        FlightBussinessHelper.approvalOperate(request, new ResponseCallback<ApprovalOperateResponse>() {
            @Override
            public void onSuccess(ApprovalOperateResponse response) {
                progressDialog.dismiss();
                // operationType 2 picks the rejection message; any other value picks the approval
                // message.
                ViewHelper.showToast(getWindow().getDecorView(), operationType == 2 ? R.string.reject_application : R.string.y_approval);
                // RESULT_OK tells the caller the decision went through, and then the activity
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure the activity stays open with its inputs, so the user can try again.
                progressDialog.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), errorMsg);
            }
        });
    }
}
