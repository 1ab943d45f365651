/*
 * Shows one taxi order passed in the Intent and, for a taken order, the driver fetched from the
 * server. The cancel button is offered only for three status codes. A tap on it asks for
 * confirmation, then sends a signed cancel request with a progress dialog up. On a server code of
 * 0 the activity sets result 100 and finishes. Failures stay on screen, shown as an error dialog.
 */
package com.selbevia.android.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.taxi.CancelOrderTimelyRequest;
import com.selbevia.android.business.taxi.CancelOrderTimelyResponse;
import com.selbevia.android.business.taxi.GetDriverByOrderIdRequest;
import com.selbevia.android.business.taxi.GetDriverByOrderIdResponse;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.TaxiHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.user.adapter.TaxiOrderListAdapter;
import com.selbevia.android.utils.StringUtils;

/**
 * A taxi order (Serializable extra "data", a TaxiOrderModel) and, once a driver took it, the
 * driver; an order not yet finished or cancelled can be cancelled, which returns result 100.
 */
public class TaxiOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status codes compared with mOrder.status. Exactly these three make the cancel button
     * visible, and only STATUS_TAKEN triggers the driver lookup.
     */
    private static final int STATUS_WAITING = 300;
    private static final int STATUS_TAKEN = 35;
    private static final int STATUS_UNTAKEN = 311;

    private TaxiOrderModel mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_order_detail_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.taxi_order_detail_title);
        // No null check follows and fields are read at once, so callers must put a TaxiOrderModel
        // under "data".
        mOrder = (TaxiOrderModel) getIntent().getSerializableExtra("data");
        setText(R.id.order_status, TaxiOrderListAdapter.getStatusName(this, mOrder.status));
        setText(R.id.order_time, mOrder.departureTime);
        setText(R.id.start_address, mOrder.startAddr);
        setText(R.id.dest_address, mOrder.destAddr);
        setText(R.id.passenger, StringUtils.formatEmptyString(mOrder.passengerName) + " "
                + StringUtils.formatEmptyString(mOrder.passengerPhone));
        setText(R.id.order_amount, getString(R.string.rmb) + mOrder.price);
        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        // Any status other than the three codes hides the button, so onClick cannot run for those
        // orders.
        cancelBtn.setVisibility(mOrder.status == STATUS_WAITING || mOrder.status == STATUS_TAKEN
                || mOrder.status == STATUS_UNTAKEN ? View.VISIBLE : View.GONE);
        if (mOrder.status == STATUS_TAKEN) {
            getDriver();
        }
    }

    /**
     * Assumes the id names a TextView in the current layout; otherwise the cast or the lookup
     * fails.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Looks the driver up by tpOrderId. The cancel request uses orderId instead. The signature
     * string is built from the same id placed in the request.
     */
    private void getDriver() {
        GetDriverByOrderIdRequest request = new GetDriverByOrderIdRequest();
        request.orderId = mOrder.tpOrderId;
        request.sig = TaxiHelper.sign("appkey=YOUR_APP_KEY&order_id=" + mOrder.tpOrderId);
        TaxiBusinessHelper.queryDriverInfo(request, new ResponseCallback<GetDriverByOrderIdResponse>() {
            @Override
            public void onSuccess(GetDriverByOrderIdResponse response) {
                // The driver block appears only once a response arrives. On failure it keeps its
                // layout visibility and only a toast is shown.
                findViewById(R.id.driver_layout).setVisibility(View.VISIBLE);
                setText(R.id.driver_name, response.driverName);
                setText(R.id.driver_phone, response.driverPhone);
                setText(R.id.driver_car, StringUtils.formatEmptyString(response.driverCarType) + " "
                        + StringUtils.formatEmptyString(response.driverCard));
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Falls back to the generic driver-failed text when the server gives no message.
                ViewHelper.showToast(getWindow().getDecorView(),
                        StringUtils.isEmpty(errorMsg) ? getString(R.string.taxi_driver_failed) : errorMsg);
            }
        });
    }

    /**
     * Only the cancel button is given this listener, so every click here means cancel, and the
     * request is sent only after the dialog's positive button.
     */
    @Override
    public void onClick(View v) {
        ViewHelper.buildNoTitleTextDialog(this, getString(R.string.user_cancel), new ViewHelper.OnPositiveBtnClickedListener() {
            @Override
            public void onPositiveBtnClicked(MaterialDialog dialog) {
                dialog.dismiss();
                cancelOrder();
            }
        }).show();
    }

    private void cancelOrder() {
        // The cached user's mobile number goes into both the request and its signature, so the two
        // must agree.
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(this);
        final ProgressDialog progress = new ProgressDialog();
        progress.setInfo(getString(R.string.cancel_order_progress));
        // The progress dialog is shown before the request and dismissed in both callbacks.
        progress.show(getFragmentManager(), "");
        CancelOrderTimelyRequest request = new CancelOrderTimelyRequest();
        request.orderId = mOrder.orderId;
        request.tpCustomerPhone = userInfo.mobile;
        request.orderProvider = mOrder.orderProvider;
        // Signs the order id and phone in this fixed key order, matching the request fields set
        // above.
        request.sig = TaxiHelper.sign("appkey=YOUR_APP_KEY&order_id=" + mOrder.orderId + "&tp_customer_phone=" + userInfo.mobile);
        TaxiBusinessHelper.cancelTaxiOrder(request, new ResponseCallback<CancelOrderTimelyResponse>() {
            @Override
            public void onSuccess(CancelOrderTimelyResponse response) {
                progress.dismiss();
                // A response that arrives but carries a nonzero code is still a failure, and the
                // server's msg is shown.
                if (response.code == 0) {
                    ViewHelper.showToast(getWindow().getDecorView(), R.string.cancel_order_success);
                    // Result 100 tells the caller the order changed, and the activity then closes.
                    setResult(100);
                    finish();
                } else {
                    showError(response.msg);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progress.dismiss();
                showError(StringUtils.isEmpty(errorMsg) ? getString(R.string.cancel_order_failed) : errorMsg);
            }
        });
    }

    /**
     * Errors appear as a dialog, so the user stays on the order.
     */
    private void showError(String message) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(message);
        dialog.show(getFragmentManager(), "");
    }
}
