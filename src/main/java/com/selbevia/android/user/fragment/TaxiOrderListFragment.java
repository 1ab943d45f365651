/*
 * Shows a paged list of taxi orders fetched by the user's phone number, five at a time, and lets
 * the user open an order or pay for it. After the view exists, getTaxiOrder sends a signed
 * request, and its callback fills the adapter or shows an empty or error screen. Scrolling to the
 * end raises pageIndex and asks for the next page. The fields isLoading, hasMoreItems, pageIndex
 * and isFirstPage carry the paging state between the scroll listener, the response callback and
 * the reload paths. A detail screen that returns result 100 resets this state and loads from page
 * one.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.encrypt.MD5;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.alipay.Base64;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.taxi.OrderListRequest;
import com.selbevia.android.business.taxi.OrderListResponse;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.user.activity.TaxiOrderDetailActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;
import com.selbevia.android.user.adapter.TaxiOrderListAdapter;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class TaxiOrderListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only through setData; its fragment manager hosts the pay-type dialog.
     */
    UserOrderListActivity activity;
    /**
     * Set only through setData and passed to the adapter in onCreateView, so setData has to run
     * before the view is created.
     */
    Context context;
    RecyclerView mListView;
    View mLoadingView;
    View mErrorLayout;
    TextView mErrorText;
    TextView mRetryText;
    Handler mHandler = new Handler();
    /**
     * Last retry action from showErrorView; showEmptyView sets it to null, which makes onClick do
     * nothing.
     */
    Runnable mRetryTask;
    CircularProgressBar loadingImg;
    /**
     * Starts true, so scrolling before the first page arrives never triggers paging; it only
     * becomes false after a non-empty page is handled.
     */
    boolean isLoading = true;
    boolean hasMoreItems = true;
    /**
     * One-based page counter sent with each request and compared with the server's page count.
     */
    int pageIndex = 1;
    /**
     * True until the first page is bound; it makes the callback set the adapter on the
     * RecyclerView instead of updating rows already shown.
     */
    boolean isFirstPage = true;
    TaxiOrderListAdapter taxiOrderListAdapter;
    MyLayoutManager myLayoutManager;

    UserInfoResponse userInfo;

    /**
     * Retries the failed load after showing the spinner, with a 600 ms delay; onDestroy removes
     * the pending post.
     */
    @Override
    public void onClick(View v) {
        if (mRetryTask != null) {
            showLoadingView();
            mHandler.postDelayed(mRetryTask, 600);
        }
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and the pay
     * dialog read these two fields.
     */
    public void setData(UserOrderListActivity activity, Context mContext) {
        this.activity = activity;
        this.context = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_order_list_layout, null);
        mListView = (RecyclerView) view.findViewById(R.id.taxi_list);
        myLayoutManager = new MyLayoutManager(getActivity());
        mListView.setLayoutManager(myLayoutManager);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Loads the next page when the user scrolls down onto the last row, and only if no
            // load is running and more pages remain. For example, with 5 items the last position
            // is 4, and 4 >= 5 - 1 triggers the load. Setting isLoading here keeps further scroll
            // events from requesting the same page twice.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = myLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = myLayoutManager.getItemCount();
                if (!isLoading && hasMoreItems) {
                    if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                        pageIndex++;
                        isLoading = true;
                        getTaxiOrder();
                    }
                }
            }
        });

        taxiOrderListAdapter = new TaxiOrderListAdapter(this, context);
        // Tapping an order opens its detail screen with request code 1; onActivityResult checks
        // that code.
        taxiOrderListAdapter.setOnEditDoneListener(new TaxiOrderListAdapter.OnEditDoneListener() {

            @Override
            public void onEditDone(TaxiOrderModel data) {
                Intent intent = new Intent(getActivity(), TaxiOrderDetailActivity.class);
                intent.putExtra("data", data);
                startActivityForResult(intent, 1);

            }
        });

        taxiOrderListAdapter.setOnConfirmedListener(new TaxiOrderListAdapter.OnConfirmedListener() {
            @Override
            public void onConfirmed(TaxiOrderModel data) {
               showSelectPayTypeDialog(data);
            }
        });


        mLoadingView = view.findViewById(R.id.loading_layout);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mRetryText = (TextView) view.findViewById(R.id.retry_text);
        // The error text, not the retry label, is the view that takes retry taps.
        mErrorText.setOnClickListener(this);
        loadingImg = (CircularProgressBar) view.findViewById(R.id.progress_wheel);
        return view;
    }

    /**
     * Builds a PayManager for this order and offers a choice of pay type. Position 1 starts a
     * payment with the order's paySerialId, position 2 with its alipayUrl, and any other position
     * does nothing. The listener shows a dialog with text for success or for failure.
     */
    private void showSelectPayTypeDialog(final TaxiOrderModel data) {
        PayManager payManager = new PayManager(getActivity(), -1);
        payManager.addOnPaySuccessListener(new PayManager.OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                String text = isSuccess ? "支付成功" : "支付失败";
                ViewHelper.buildNoTitleTextDialog(getActivity(), text).show();
            }
        });

        final PayManager finalPayManager = payManager;
        ViewHelper.showSelectPayTypeDialog(activity.getFragmentManager(), false, new ViewHelper.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(int pos, String item) {
                if (pos == 1) {
                    finalPayManager.doUnionPay(data.paySerialId);
                }
                if (pos == 2) {
                    finalPayManager.doALiPay(data.alipayUrl);
                }
            }
        });
    }

    /**
     * The cached user info is read here, before the first request, because getTaxiOrder needs its
     * mobile number.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = CacheManager.getInstance().getUserInfo(getActivity());
        showLoadingView();
        getTaxiOrder();

    }

    /**
     * A result of 100 from the detail screen (request 1) clears the rows and reloads from page one
     * with the spinner showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 100) {
            showLoadingView();
            pageIndex = 1;
            isFirstPage = true;
            taxiOrderListAdapter.getData().clear();
            taxiOrderListAdapter.notifyDataSetChanged();
            getTaxiOrder();
        }
    }

    /**
     * Public full refresh: same reset as onActivityResult, but it calls the adapter's clear
     * instead of clearing getData and notifying.
     */
    public void reloadData() {
        showLoadingView();
        pageIndex = 1;
        isFirstPage = true;
        taxiOrderListAdapter.clear();
        getTaxiOrder();
    }

    /**
     * Needs a non-empty mobile number; otherwise it shows an error whose retry calls this method
     * again. The request always asks for five orders with pay status 0.
     */
    public void getTaxiOrder() {
        if (userInfo != null && userInfo.mobile != null && !userInfo.mobile.equals("")) {
            // Signature: Base64 of the MD5 of the secret followed by the request parameters
            String sig = URLHelper.getInstance().TAXI_SERCRET + "&appkey=YOUR_APP_KEY&order_pay_status=0&page_index=" + pageIndex + "&page_size=5" + "&tp_customer_phone=" + userInfo.mobile;
            OrderListRequest orderListRequest = new OrderListRequest();
            orderListRequest.tpCustomerPhone = userInfo.mobile;
            orderListRequest.orderPayStatus = 0;
            orderListRequest.pageIndex = pageIndex;
            orderListRequest.pageSize = 5;
            orderListRequest.sig = Base64.encode(MD5.a(sig.getBytes()).getBytes());
            TaxiBusinessHelper.queryTaxiOrderList(orderListRequest, new ResponseCallback<OrderListResponse>() {
                @Override
                public void onSuccess(OrderListResponse data) {
                    // The response can arrive after the fragment is detached; getString and view
                    // updates would fail then.
                    if (!isAdded()) {
                        return;
                    }
                    // An empty first page shows the empty view and stops paging. In that case
                    // isLoading stays true.
                    if (pageIndex == 1 && data.zcOrderListModel.items.size() == 0) {
                        showEmptyView(getString(R.string.no_taxi_order), false);
                        setHasMoreItems(false);
                    } else {
                        // Paging stops when this page is the last one the server reports or it
                        // came back empty. For example, with pages = 3, pages 1 and 2 keep
                        // hasMoreItems true and page 3 sets it false.
                        if (data.zcOrderListModel.pages == pageIndex || data.zcOrderListModel.items.size() == 0) {
                            setHasMoreItems(false);
                        } else {
                            setHasMoreItems(true);
                        }
                        if (isFirstPage) {
                            isFirstPage = false;
                            taxiOrderListAdapter.setData(data.zcOrderListModel.items);
                            mListView.setAdapter(taxiOrderListAdapter);
                            taxiOrderListAdapter.notifyDataSetChanged();
                            showListView();
                        } else {
                            // For later pages, the adapter's last row is removed before the new
                            // page's items are passed to setData.
                            taxiOrderListAdapter.notifyItemRemoved(taxiOrderListAdapter.getItemCount() - 1);
                            taxiOrderListAdapter.removePositon(taxiOrderListAdapter.getItemCount() - 1);
                            taxiOrderListAdapter.setData(data.zcOrderListModel.items);
                            taxiOrderListAdapter.notifyDataSetChanged();
                        }
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    // Failures with code 408 leave the current screen and isLoading as they are;
                    // any other code shows the error view with a retry of this request.
                    if (code != 408)
                        showErrorView(code, errorMsg, new Runnable() {
                            @Override
                            public void run() {
                                getTaxiOrder();
                            }
                        }, false);
                }
            });

        } else {
            showErrorView(-1, getString(R.string.taxi_phone_error), new Runnable() {
                @Override
                public void run() {
                    getTaxiOrder();
                }
            }, false);
        }

    }

    /**
     * Keeps the fragment's flag and the adapter's copy in step.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        taxiOrderListAdapter.setHasMoreItems(hasMoreItems);
    }


    private void showListView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void showLoadingErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Codes 2450, 2449 and 2451 each get a fixed message and icon. Any other code shows the given
     * message, or the parse-failure text when that message is empty. The task becomes the action
     * that onClick runs.
     */
    private void showErrorView(int error, String message, Runnable task, boolean retryVisible) {
        showLoadingErrorView();

        switch (error) {
            case 2450:
                mErrorText.setText(HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_error, 0, 0);
                break;
            case 2449:
                mErrorText.setText(HttpErrorInfo.MSG_OF_NO_NETWORK);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_network, 0, 0);
                break;
            case 2451:
                mErrorText.setText(HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                break;
            default:
                if (StringUtils.isEmpty(message))
                    message = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                mErrorText.setText(message);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                break;
        }

        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setVisibility(View.VISIBLE);

        mRetryTask = task;
    }

    /**
     * Shows the message with the empty icon and hides the retry label. It clears mRetryTask, so
     * tapping the text afterwards does nothing.
     */
    private void showEmptyView(String message, boolean retryVisible) {
        showLoadingErrorView();
        mRetryText.setVisibility(View.GONE);
        mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0);

        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mErrorText.setText(message);

        mRetryTask = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any retry still queued by onClick, so it cannot run against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }


}
