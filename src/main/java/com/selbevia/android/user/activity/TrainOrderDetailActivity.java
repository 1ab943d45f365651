/*
 * Shows one train order passed in the Intent: header fields, one row per ticket, and three action
 * buttons. Their visibility comes from the order status, and for refunds also from the tickets
 * still refundable. addTickets fills mRefundable, which both the refund button's visibility and
 * the refund dialog's indexes rely on. Pay goes through PayManager after a can-pay check. Cancel
 * and refund are server requests shown behind a progress dialog. Every success ends in
 * orderChanged, which returns result 100 and closes.
 */
package com.selbevia.android.user.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.train.CancelOrderRequest;
import com.selbevia.android.business.train.CancelOrderResponse;
import com.selbevia.android.business.train.PartRefundRequest;
import com.selbevia.android.business.train.PartRefundResponse;
import com.selbevia.android.business.train.TrainOrderPassengerModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.train.help.TrainBusinessHelper;
import com.selbevia.android.user.adapter.TrainOrderAdapter;
import com.selbevia.android.user.model.TrainOrderItemViewModel;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * A train order (Serializable extra "data", a TrainOrderItemViewModel) with its tickets; an unpaid
 * order can be paid, an order not yet paid cancelled, and tickets of an issued order refunded.
 * Result 100 tells the caller the order changed.
 */
public class TrainOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order status and ticket status codes, compared against the model's status fields.
     */
    private static final int STATUS_WAITING_APPROVAL = 0;
    private static final int STATUS_UNPAID = 1;
    private static final int STATUS_ISSUED = 3;
    private static final int TICKET_REFUNDED = 1;

    private TrainOrderItemViewModel mOrder;
    private PayManager mPayManager;
    /**
     * Tickets not yet refunded, in passenger order. Position i in the refund dialog means element
     * i here.
     */
    private final ArrayList<TrainOrderPassengerModel> mRefundable = new ArrayList<TrainOrderPassengerModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_order_detail_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.train_order_detail_title);
        // No null check follows, so callers must put a TrainOrderItemViewModel under "data".
        mOrder = (TrainOrderItemViewModel) getIntent().getSerializableExtra("data");
        setText(R.id.order_id, getString(R.string.order_number, mOrder.id));
        setText(R.id.order_status, TrainOrderAdapter.getStatusName(this, mOrder.status));
        setText(R.id.order_amount, getString(R.string.rmb) + mOrder.amount);
        setText(R.id.order_time, getString(R.string.order_list_booked_at, mOrder.createDate));
        setText(R.id.train_number, mOrder.trainNumber);
        setText(R.id.train_route, mOrder.fromStation + " - " + mOrder.toStation);
        setText(R.id.depart_time, getString(R.string.train_order_depart, mOrder.departDate, mOrder.departTime));
        setText(R.id.arrive_time, getString(R.string.train_order_arrive, mOrder.arriveDate, mOrder.arriveTime));
        // Seat name, unit price formatted by formatDouble1, and ticket count, all filled into one
        // string resource.
        setText(R.id.seat_name, getString(R.string.train_order_seat_price, mOrder.seatName,
                StringUtils.formatDouble1(mOrder.ticketPrice), mOrder.ticketQuatity));
        setText(R.id.service_fee, getString(R.string.train_order_service_fee, StringUtils.formatDouble1(mOrder.serverFee)));
        setText(R.id.contact, StringUtils.formatEmptyString(mOrder.contactName) + " "
                + StringUtils.formatEmptyString(mOrder.contactMobile));
        // Must run before the button setup below, since the refund button's visibility reads
        // mRefundable.size().
        addTickets();

        View payBtn = findViewById(R.id.pay_btn);
        View cancelBtn = findViewById(R.id.cancel_btn);
        View refundBtn = findViewById(R.id.refund_btn);
        payBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        // Paying needs both the unpaid status and a non-empty payString, which pay() hands to
        // PayManager.
        payBtn.setVisibility(mOrder.status == STATUS_UNPAID && !StringUtils.isEmpty(mOrder.payString) ? View.VISIBLE : View.GONE);
        // Cancel is offered only before payment: while waiting for approval or while unpaid.
        cancelBtn.setVisibility(mOrder.status == STATUS_WAITING_APPROVAL || mOrder.status == STATUS_UNPAID ? View.VISIBLE : View.GONE);
        // Refund is offered only on an issued order with at least one ticket not yet refunded.
        refundBtn.setVisibility(mOrder.status == STATUS_ISSUED && mRefundable.size() > 0 ? View.VISIBLE : View.GONE);

        // The listener is registered here, before any pay() call, so every payment outcome reaches
        // it.
        mPayManager = new PayManager(this, 2);
        // A successful payment toasts and closes with result 100. A failed one shows a dialog and
        // keeps the screen open.
        mPayManager.addOnPaySuccessListener(new PayManager.OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                if (isSuccess) {
                    ViewHelper.showToast(getWindow().getDecorView(), R.string.pay_succeed);
                    orderChanged();
                } else {
                    ViewHelper.buildNoTitleTextDialog(TrainOrderDetailActivity.this, getString(R.string.pay_failed)).show();
                }
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void addTickets() {
        LinearLayout list = (LinearLayout) findViewById(R.id.ticket_list);
        // With no passengers no rows are added and mRefundable stays empty, so the refund button
        // stays hidden.
        if (mOrder.passengers == null) {
            return;
        }
        for (TrainOrderPassengerModel passenger : mOrder.passengers) {
            View row = getLayoutInflater().inflate(R.layout.train_order_ticket_item, list, false);
            ((TextView) row.findViewById(R.id.passenger_name)).setText(passenger.name);
            ((TextView) row.findViewById(R.id.card_number)).setText(passenger.cardNumber);
            ((TextView) row.findViewById(R.id.seat_no)).setText(passenger.seatNo);
            TextView status = (TextView) row.findViewById(R.id.ticket_status);
            // Refunded tickets get the refunded label. Every other ticket keeps the layout's own
            // status text and becomes refundable.
            if (passenger.status == TICKET_REFUNDED) {
                status.setText(R.string.train_ticket_refunded);
            } else {
                mRefundable.add(passenger);
            }
            // Rows stretch to the list's width and size to their own height.
            list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only pay_btn, cancel_btn and refund_btn get this listener, so the default branch handles
        // the refund button.
        switch (v.getId()) {
            case R.id.pay_btn:
                pay();
                break;
            case R.id.cancel_btn:
                ViewHelper.buildNoTitleTextDialog(this, getString(R.string.user_cancel), new ViewHelper.OnPositiveBtnClickedListener() {
                    @Override
                    public void onPositiveBtnClicked(MaterialDialog dialog) {
                        dialog.dismiss();
                        cancelOrder();
                    }
                }).show();
                break;
            default:
                showRefundDialog();
                break;
        }
    }

    /**
     * Asks PayManager whether payString can be paid, then offers the pay types. Picks 0, 1 and 2
     * go to corporate pay with payString, UnionPay with paySerialId, and Alipay. Other positions
     * do nothing.
     */
    private void pay() {
        mPayManager.checkOrderCanPayWithPayString(mOrder.payString, new PayManager.OnCheckCanPayDoneListener() {
            @Override
            public void onCheckCanPayDone(boolean canPay, boolean canUseCorpPay, String errorMsg) {
                // When payment is refused, the checker's message is shown and no pay-type dialog
                // opens.
                if (!canPay) {
                    ViewHelper.buildNoTitleTextDialog(TrainOrderDetailActivity.this, errorMsg).show();
                    return;
                }
                ViewHelper.showSelectPayTypeDialog(getFragmentManager(), canUseCorpPay, new ViewHelper.OnListItemClickedListener() {
                    @Override
                    public void onListItemClicked(int position, String text) {
                        if (position == 0) {
                            mPayManager.doCorpPay(mOrder.payString);
                        } else if (position == 1) {
                            mPayManager.doUnionPay(mOrder.paySerialId);
                        } else if (position == 2) {
                            mPayManager.doALiPay();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels by order id. Any onSuccess counts as done, because the response body is not read.
     */
    private void cancelOrder() {
        final ProgressDialog progress = new ProgressDialog();
        progress.setInfo(getString(R.string.cancel_order_progress));
        progress.show(getFragmentManager(), "");
        CancelOrderRequest request = new CancelOrderRequest();
        request.orderId = mOrder.id;
        TrainBusinessHelper.cancelOrder(request, new ResponseCallback<CancelOrderResponse>() {
            @Override
            public void onSuccess(CancelOrderResponse response) {
                progress.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.cancel_order_success);
                orderChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progress.dismiss();
                // Falls back to the generic cancel-failed text when the server gives no message.
                showError(StringUtils.isEmpty(errorMsg) ? getString(R.string.cancel_order_failed) : errorMsg);
            }
        });
    }

    private void showRefundDialog() {
        // Names are copied in mRefundable order, so dialog index i and mRefundable.get(i) are the
        // same ticket.
        String[] names = new String[mRefundable.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mRefundable.get(i).name;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.train_refund_title)
                .items(names)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Confirming with nothing checked only shows a toast, and no request is
                        // sent.
                        if (which.length == 0) {
                            ViewHelper.showToast(getWindow().getDecorView(), R.string.train_refund_none);
                        } else {
                            ArrayList<String> ids = new ArrayList<String>();
                            for (Integer index : which) {
                                // Maps checked indexes to passenger ids. For example, which = {0,
                                // 2} sends the ids of the first and third refundable tickets.
                                ids.add(mRefundable.get(index).passengerId);
                            }
                            refund(ids);
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.blue)
                .negativeColorRes(R.color.blue)
                .show();
    }

    /**
     * Asks for a partial refund of the given passengers on this order. As with cancel, any
     * onSuccess counts as done and the response body is not read.
     */
    private void refund(ArrayList<String> passengerIds) {
        final ProgressDialog progress = new ProgressDialog();
        progress.setInfo(getString(R.string.train_refund_progress));
        progress.show(getFragmentManager(), "");
        PartRefundRequest request = new PartRefundRequest();
        request.orderId = mOrder.id;
        request.passengerIds = passengerIds;
        TrainBusinessHelper.submitPartRefund(request, new ResponseCallback<PartRefundResponse>() {
            @Override
            public void onSuccess(PartRefundResponse response) {
                progress.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.train_refund_success);
                orderChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progress.dismiss();
                // Falls back to the generic refund-failed text when the server gives no message.
                showError(StringUtils.isEmpty(errorMsg) ? getString(R.string.train_refund_failed) : errorMsg);
            }
        });
    }

    /**
     * Errors appear as a dialog, so the screen stays on the order and a retry is possible.
     */
    private void showError(String message) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(message);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Result 100 tells the caller to reload the order, and the activity then closes.
     */
    private void orderChanged() {
        setResult(100);
        finish();
    }
}
