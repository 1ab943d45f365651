/*
 * Reads the order details and payment data from the launching intent and sets the payment status
 * text once. It then builds a PayManager for the order type. A pay tap first asks PayManager
 * whether the pay string can be paid, then shows a dialog that picks one of three PayManager
 * payment calls.
 */
package com.selbevia.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.IndexActivity;
import com.selbevia.android.R;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.utils.StringUtils;

/**
 * The result of a submitted flight, hotel or train order ("type" 0, 1, 2): its number, amount and
 * summary, and payment unless the order waits for approval or is paid at the hotel. Leaving it
 * goes to the home screen, as the order screens before it are closed.
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener {
    private String mPayString;
    private String mPaySerialId;
    private TextView mPayStatus;
    private View mPayBtn;
    private PayManager mPayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_result_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.order_result_title);
        Intent intent = getIntent();
        // Defaults to 0, the flight type, when the extra is absent; the same value selects the
        // PayManager flavour.
        int type = intent.getIntExtra("type", 0);
        mPayString = intent.getStringExtra("payString");
        // The order id below is read untyped through getExtras().get, so both a String and a
        // numeric extra display; a missing one shows as the text "null".
        mPaySerialId = intent.getStringExtra("paySerialId");
        ((TextView) findViewById(R.id.order_id)).setText(getString(R.string.order_result_id,
                String.valueOf(intent.getExtras().get("orderId"))));
        ((TextView) findViewById(R.id.order_amount)).setText(getString(R.string.order_result_amount,
                intent.getStringExtra("amount")));
        ((TextView) findViewById(R.id.order_body)).setText(intent.getStringExtra("body"));
        mPayStatus = (TextView) findViewById(R.id.pay_status);
        mPayBtn = findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);

        // The checks run in this order: approval first, then pay at the hotel for type 1 only,
        // where a missing isPrePay counts as prepaid. Next comes a non-empty ADTK extra, formatted
        // into the pay-before text, and otherwise plain waiting. Only the first two hide the pay
        // button.
        if (intent.getBooleanExtra("isApproval", false)) {
            mPayStatus.setText(R.string.order_result_wait_approval);
            mPayBtn.setVisibility(View.GONE);
        } else if (type == 1 && !intent.getBooleanExtra("isPrePay", true)) {
            mPayStatus.setText(R.string.order_result_pay_at_hotel);
            mPayBtn.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(intent.getStringExtra("ADTK"))) {
            mPayStatus.setText(getString(R.string.order_result_pay_before, intent.getStringExtra("ADTK")));
        } else {
            mPayStatus.setText(R.string.order_result_wait_pay);
        }

        mPayManager = new PayManager(this, type);
        mPayManager.addOnPaySuccessListener(new PayManager.OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                // Success hides the button so the order is not offered for payment again here;
                // failure keeps the status and shows a dialog.
                if (isSuccess) {
                    mPayStatus.setText(R.string.pay_succeed);
                    mPayBtn.setVisibility(View.GONE);
                } else {
                    ViewHelper.buildNoTitleTextDialog(OrderResultActivity.this, getString(R.string.pay_failed)).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other click can only come from home_btn, the one other view given this listener.
        if (v.getId() == R.id.pay_btn) {
            pay();
        } else {
            onBackPressed();
        }
    }

    private void pay() {
        // When the check fails, its errorMsg is shown and no payment starts; canUseCorpPay is
        // passed on to the type dialog.
        mPayManager.checkOrderCanPayWithPayString(mPayString, new PayManager.OnCheckCanPayDoneListener() {
            @Override
            public void onCheckCanPayDone(boolean canPay, boolean canUseCorpPay, String errorMsg) {
                if (!canPay) {
                    ViewHelper.buildNoTitleTextDialog(OrderResultActivity.this, errorMsg).show();
                } else {
                    ViewHelper.showSelectPayTypeDialog(getFragmentManager(), canUseCorpPay, new ViewHelper.OnListItemClickedListener() {
                        @Override
                        public void onListItemClicked(int position, String text) {
                            // Position 0 pays with the pay string and 1 with the pay serial id,
                            // while 2 takes no argument; other positions do nothing.
                            if (position == 0) {
                                mPayManager.doCorpPay(mPayString);
                            } else if (position == 1) {
                                mPayManager.doUnionPay(mPaySerialId);
                            } else if (position == 2) {
                                mPayManager.doALiPay();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP closes the activities above an existing IndexActivity in the task, so back and
        // home both drop the finished order screens.
        Intent intent = new Intent(this, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
