/*
 * Builds a single to-do list of pending items from several back-end queries and lets the user
 * approve or reject approval requests from it. getTaxiOrder starts a strict callback chain: taxi
 * orders, then cost center, then pending approvals, then train orders, then flight orders. Each
 * step starts the next only from its success callback, so any failure shows the error layout and
 * stops the chain. Rows are appended to the shared ScheduleAdapter along the way, and the remind
 * counter is passed to IndexActivity at the end. Approve and reject dialogs share the data,
 * isreject and reasonString fields with reject, which sends the approval operation and removes the
 * row.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.encrypt.MD5;
import com.selbevia.android.IndexActivity;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.alipay.Base64;
import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.flight.ApprovalOperateRequest;
import com.selbevia.android.business.flight.ApprovalOperateResponse;
import com.selbevia.android.business.flight.ApprovalSearchRequest;
import com.selbevia.android.business.flight.ApprovalSearchResponse;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.GetFlightOrderListRequest;
import com.selbevia.android.business.flight.GetFlightOrderListResponse;
import com.selbevia.android.business.flight.GetRejectReasonRequest;
import com.selbevia.android.business.flight.GetRejectReasonResponse;
import com.selbevia.android.business.flight.OrderFlightModel;
import com.selbevia.android.business.taxi.OrderListRequest;
import com.selbevia.android.business.taxi.OrderListResponse;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.business.train.GetTrainOrdersRequest;
import com.selbevia.android.business.train.GetTrainOrdersResponse;
import com.selbevia.android.business.train.TrainOrderItemModel;
import com.selbevia.android.business.train.TrainOrderTicketModel;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.train.help.TrainBusinessHelper;
import com.selbevia.android.user.activity.FlightOrderDetailActivity;
import com.selbevia.android.user.activity.TrainOrderDetailActivity;
import com.selbevia.android.user.adapter.ScheduleAdapter;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.user.model.ScheduletemViewModel;
import com.selbevia.android.user.model.TrainOrderItemViewModel;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Fragment hosting the schedule RecyclerView. It also handles the retry click on its error layout
 * through onClick.
 */
public class ScheduleFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ScheduleFragment";
    RecyclerView recyclerView;

    ScheduleAdapter scheduleAdapter;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Caller-supplied list set through setScheduleAdapterData, which must be called before
     * onViewCreated because that method passes this list to the adapter. Approval rows and the
     * empty placeholder row are also appended here, and removeModel deletes from it.
     */
    ArrayList<ScheduletemViewModel> scheduletemViewModelArrayList;
    //待付款
    ArrayList<ScheduletemViewModel> waitPayList = new ArrayList<>();
    /**
     * Taxi rows collect here, and waitPayList collects both train and flight rows. Train rows
     * reach the adapter only when processFlightOrder adds waitPayList, so train orders must be
     * loaded before flight orders.
     */
    ArrayList<ScheduletemViewModel> taxiArrayList = new ArrayList<>();

    FrameLayout layout;
    View mLoadingView;
    TextView mRetryText;
    TextView mErrorText;
    View mErrorLayout;
    TextView remarkReason;

    /**
     * Approval of the row the user is acting on. The edit listener sets it before either dialog
     * opens, and reject reads its approvalID.
     */
    ApprovalItemModel data;

    ScheduletemViewModel viewApprovalTitle;

    IndexActivity activity;

    /**
     * Reject reasons loaded by rejectReason. It stays null if that request fails or has not
     * returned yet. The spinner shows these after a prompt entry, so spinner position p maps to
     * index p - 1.
     */
    ArrayList<String> s;

    /**
     * True while the reject dialog is in use and false for the approve dialog. reject branches on
     * it both when building the request and when choosing the success toast.
     */
    boolean isreject = false;

    UserInfoResponse userInfo;
    //拒绝理由
    String reasonString;

    /**
     * Last task stored by showErrorView. onClick runs it after the loading view is shown.
     */
    private Runnable mRetryTask;

    /**
     * The one refresh timer currently running. rushData cancels any previous one before starting a
     * new one, and onDestroy cancels it and clears the field.
     */
    private CountDownTimer mRushTimer;

    /**
     * Running count of rows added by the load chain: one per taxi order, approval, in-time train
     * order and kept flight order. It is sent to IndexActivity once the flight list has loaded.
     */
    int remind = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mLoadingView = view.findViewById(R.id.loading_layout);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mRetryText = (TextView) view.findViewById(R.id.retry_text);
        MyLayoutManager layoutManager = new MyLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    private Handler mHandler = new Handler();

    /**
     * Retry click: runs nothing until an error has stored a task. It shows the loading view first
     * and runs the task 600 ms later through mHandler. onDestroy clears that handler, so a pending
     * retry cannot fire after destruction.
     */
    @Override
    public void onClick(View v) {
        if (mRetryTask != null) {
            showLoadingView();
            mHandler.postDelayed(mRetryTask, 600);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scheduleAdapter = new ScheduleAdapter(this);
        // The adapter reports approve or reject on a row. The approval is stored in data before
        // the dialog opens, because reject reads it when the dialog's OK button is pressed.
        scheduleAdapter.setOnEditFinishedListener(new ScheduleAdapter.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished(ScheduletemViewModel model, boolean isReject) {
                data = model.approvalItemModel;

                isreject = isReject;
                if (isreject) {
                    rejectDialog(model);
                } else {
                    createDialog(model);
                }

            }
        });

        // Flag 1 opens flight order details (request code 2), flag 2 train details (code 3), and
        // flag 3 approval details (code 4). Any other flag is ignored.
        scheduleAdapter.setOnClickFinishedListener(new ScheduleAdapter.OnClickFinishedListener() {
            @Override
            public void setOnClickFinishedListener(int flag, ScheduletemViewModel viewModel) {
                switch (flag) {
                    case 1:
                        Intent intentflt = new Intent(getActivity(), FlightOrderDetailActivity.class);
                        intentflt.putExtra("data", viewModel.flightOrderModel);
                        startActivityForResult(intentflt, 2);
                        break;
                    case 2:
                        Intent intentTrain = new Intent(getActivity(), TrainOrderDetailActivity.class);
                        intentTrain.putExtra("data", viewModel.trainOrderItemModel);
                        startActivityForResult(intentTrain, 3);
                        break;
                    case 3:
                        Intent intentApproval = new Intent(getActivity(), ApprovalDetailFragment.class);
                        intentApproval.putExtra("model", viewModel.approvalItemModel);
                        startActivityForResult(intentApproval, 4);
                        break;

                }
            }
        });
        recyclerView.setAdapter(scheduleAdapter);
        activity = (IndexActivity) getActivity();
        // Reject reasons are requested as soon as the view exists, so the list is usually loaded
        // before the user opens a reject dialog.
        rejectReason();
        scheduleAdapter.addAll(scheduletemViewModelArrayList);
        scheduleAdapter.notifyDataSetChanged();
    }

    public void setScheduleAdapterData(ArrayList<ScheduletemViewModel> data) {
        scheduletemViewModelArrayList = data;
    }

    /**
     * Every 30 seconds the timer's onFinish re-binds all rows and calls rushData again, which
     * restarts the cycle. The first step cancels any running timer, so repeated calls never stack
     * timers.
     */
    public void rushData() {
        if (mRushTimer != null) {
            mRushTimer.cancel();
        }
        mRushTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                scheduleAdapter.notifyDataSetChanged();
                rushData();
            }
        };
        mRushTimer.start();
    }

    //获取打车订单列表
    public void getTaxiOrder() {
        // Entry of the load chain. A cached user with a non-empty mobile number is needed, because
        // the taxi query and its signature are both keyed by that phone number.
        userInfo = CacheManager.getInstance().getUserInfo(getActivity());
        if (userInfo != null && userInfo.mobile != null && !userInfo.mobile.equals("")) {

            // The values in this signing string must match the request fields set below (status 1,
            // page 1, size 50, same phone). If one side changes without the other, the signature
            // no longer describes the request.
            String sig = URLHelper.getInstance().TAXI_SERCRET + "&appkey=YOUR_APP_KEY&order_pay_status=1&page_index=1&page_size=50&tp_customer_phone=" + userInfo.mobile;

            OrderListRequest request = new OrderListRequest();
            request.tpCustomerPhone = userInfo.mobile;
            request.orderPayStatus = 1;
            request.pageIndex = 1;
            request.pageSize = 50;
            // The signature is the signing string's bytes passed through MD5.a, with that result's
            // bytes Base64-encoded.
            request.sig = Base64.encode(MD5.a(sig.getBytes()).getBytes());

            TaxiBusinessHelper.queryTaxiOrderList(request, new ResponseCallback<OrderListResponse>() {
                @Override
                public void onSuccess(OrderListResponse response) {
                    // Taxi orders never end the chain: with zero or more items the code moves on
                    // to getCostCenter. Only non-empty results add rows (modelType 10), and each
                    // one counts toward remind.
                    if (response.zcOrderListModel.items.size() == 0) {
                        getCostCenter();
                    } else {
                        for (TaxiOrderModel orderModel : response.zcOrderListModel.items) {
                            ScheduletemViewModel viewModel = new ScheduletemViewModel();
                            viewModel.taxiOrderModel = orderModel;
                            viewModel.modelType = 10;
                            taxiArrayList.add(viewModel);
                            remind++;
                        }
                        scheduleAdapter.addAll(taxiArrayList);
                        getCostCenter();
                    }

                }

                @Override
                public void onFailure(int code, String errorMsg) {

                    String msg = StringUtils.isEmpty(errorMsg) ? getString(R.string.taxi_use_failure) : errorMsg;
                    // Failure shows the error layout with the server message, or the taxi failure
                    // text if that message is empty. Nothing further is loaded.
                    showErrorView(code, msg, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            });
        } else {
            // Without a usable phone number, code 2451 makes showErrorView use its fixed message
            // for that code, so the empty msg is never shown.
            showErrorView(2451, "", new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    //获取成本中心信息
    private void getCostCenter() {
        // The corporate cost response is cached in memory under its class name. Once it has been
        // fetched, later loads skip the request and go straight to approvals. This method does not
        // read the cached value; it only makes sure the value exists before the chain continues.
        ResponseData response = CacheManager.getInstance().getResponseFromMemoryCache(GetCorpCostResponse.class.getName());
        if (response != null) {
            getApproveList();
        } else {
            GetCorpCostRequest request = new GetCorpCostRequest();
            request.corpId = PreferencesKeeper.getUserCropId(getActivity().getApplicationContext());
            UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
                @Override
                public void onSuccess(GetCorpCostResponse response) {
                    // The cache write happens before getApproveList, so the next call takes the
                    // cached branch.
                    CacheManager.getInstance().putBeanToMemoryCache(response.getClass().getName(), response);
                    getApproveList();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    showErrorView(code, getString(R.string.load_failure), new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            });
        }
    }

    /**
     * Asks for approvals assigned to the cached user with status "0" and business type 1. Without
     * a cached user nothing is requested and the chain stops here.
     */
    private void getApproveList() {
        ApprovalSearchRequest request = new ApprovalSearchRequest();
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(getActivity().getApplicationContext());
        if (userInfo != null) {
            request.approvalPersonUID = userInfo.uid;
            //待审核
            request.approvalStatus = "0";
            request.businessType = 1;

            FlightBussinessHelper.approvalSearch(request, new ResponseCallback<ApprovalSearchResponse>() {
                @Override
                public void onSuccess(ApprovalSearchResponse response) {
                    // Each approval becomes a modelType 5 row in the shared list and counts toward
                    // remind. The list is then handed to the adapter. An empty result goes
                    // straight on to train orders.
                    if (response.approvalList != null && response.approvalList.size() != 0) {
                        for (ApprovalItemModel itemModel : response.approvalList) {
                            ScheduletemViewModel viewModel = new ScheduletemViewModel();
                            viewModel.modelType = 5;
                            viewModel.approvalItemModel = itemModel;
                            scheduletemViewModelArrayList.add(viewModel);
                            remind++;
                        }
                        scheduleAdapter.addAll(scheduletemViewModelArrayList);
                        getTrainOrders();
                    } else {
                        getTrainOrders();
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    String msg = StringUtils.isEmpty(errorMsg) ? getString(R.string.defalut_error_msg) : errorMsg;
                    showErrorView(code, msg, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    //获取飞机进行中订单
    private void getFlightOrderListWaitPay() {
        // Last link of the chain: first page of up to 10 flight orders with status "1", for the
        // cached user's uid and corpID. Without a cached user the chain stops.
        GetFlightOrderListRequest request = new GetFlightOrderListRequest();
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(getActivity().getApplicationContext());
        if (userInfo != null) {
            request.uId = userInfo.uid;
            request.corpId = userInfo.corpID;
            request.pageIndex = 1;
            request.pageCount = 10;
            request.status = "1";
            request.isNotTravel = false;
            FlightBussinessHelper.getFlightOrderList(request, new ResponseCallback<GetFlightOrderListResponse>() {
                @Override
                public void onSuccess(GetFlightOrderListResponse response) {
                    // The refresh spinner is cleared here, on the final success. The same spinner
                    // is not cleared when earlier steps fail.
                    swipeRefreshLayout.setRefreshing(false);
                    // processFlightOrder also adds the train rows collected earlier in
                    // waitPayList, so remind is complete only after this call.
                    processFlightOrder(response.orderData.orderLists);
                    activity.setScheduleRemind(remind);
                    // With no rows at all, a single modelType 9 row is added so the list is not
                    // blank. showListView then finds data and starts the refresh timer.
                    if (scheduleAdapter.getData().size() == 0) {
                        activity.setScheduleRemind(remind);
                        ScheduletemViewModel viewModel = new ScheduletemViewModel();
                        viewModel.modelType = 9;
                        scheduletemViewModelArrayList.add(viewModel);
                        scheduleAdapter.addAll(scheduletemViewModelArrayList);
                        scheduleAdapter.notifyDataSetChanged();
                        showListView();
                    } else {
                        showListView();
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    String msg = StringUtils.isEmpty(errorMsg) ? getString(R.string.defalut_error_msg) : errorMsg;
                    showErrorView(code, msg, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

        }
    }

    //飞机订单处理
    private void processFlightOrder(ArrayList<FlightOrderModel> orderLists) {
        // Fills display fields on each flight order from its first segment. Orders still inside
        // the 30-minute payment window, or with orderSource "VIBE", are kept as modelType 2 rows.
        // The kept rows, together with train rows already in waitPayList, are then added to the
        // adapter.
        PrettyTime prettyTime = new PrettyTime();
        for (FlightOrderModel orderModel : orderLists) {

            // Only the first segment is read, so flights must be non-empty. Later segments of a
            // multi-leg order do not affect the row.
            OrderFlightModel flight = orderModel.flights.get(0);
            orderModel.airlogoResId = FlightHelper.getAirLineLogoByCode(flight.airLineCode);
            orderModel.airLineName = FlightHelper.getAirLineName(flight.airLineCode);
            // Each time text is split on spaces into date and time parts. A value with no space
            // leaves index 1 missing and throws.
            String[] dateTime = flight.takeOffTime.split(" ");
            orderModel.takeOffDate = dateTime[0];
            orderModel.takeOffTime = dateTime[1];

            String[] arriveDateTime = flight.arriveTime.split(" ");
            orderModel.arriveDate = arriveDateTime[0];
            orderModel.arriveTime = arriveDateTime[1];
            orderModel.dAirPortName = StringUtils.shortAirPortName(flight.dPortName);
            orderModel.aAirPortName = StringUtils.shortAirPortName(flight.aPortName);

            // The creation time is the number between the first "(" and the first ")", read as
            // epoch milliseconds. For example, text containing "(5000)" yields 5000.
            String dateString = orderModel.createTime.substring(orderModel.createTime.indexOf("(") + 1, orderModel.createTime.indexOf(")"));
            long time = Long.parseLong(dateString);
            orderModel.orderDate = DateUtils.getDateFromLong2(time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            //30分钟
            orderModel.countDown = 30 * 60 * 1000 - (System.currentTimeMillis() - time);

            // PrettyTime gives a relative phrase, and every space is then removed. For example, "5
            // minutes ago" becomes "5minutesago".
            orderModel.orderDateStr = prettyTime.format(cal).replaceAll(" ", "");
            String flightClass = flight.flightClass;
            // The cabin letter is matched case-insensitively: Y, F and C each pick a string
            // resource, and any other letter leaves className empty. A null flightClass would
            // throw here.
            if (flightClass.equalsIgnoreCase("Y")) {
                orderModel.className = getString(R.string.coach_class);
            } else if (flightClass.equalsIgnoreCase("F")) {
                orderModel.className = getString(R.string.first_class_cabin);
            } else if (flightClass.equalsIgnoreCase("C"))
                orderModel.className = getString(R.string.business_class);
            else
                orderModel.className = "";
            // countDown is 1,800,000 ms minus the time since creation. An order created 10 minutes
            // (600,000 ms) ago gives 1,200,000 and is kept. At 40 minutes it gives -600,000 and is
            // dropped, unless its source is "VIBE".
            if (orderModel.countDown > 0 || orderModel.orderSource.equals("VIBE")) {
                ScheduletemViewModel viewModel = new ScheduletemViewModel();
                viewModel.flightOrderModel = orderModel;
                viewModel.modelType = 2;
                waitPayList.add(viewModel);
                remind++;
            }

        }

        // waitPayList already holds any train rows, so this single addAll places both kinds in the
        // adapter.
        if (waitPayList.size() != 0) {
            scheduleAdapter.addAll(waitPayList);
        }
        scheduleAdapter.notifyDataSetChanged();
    }

    //火车列表
    private void getTrainOrders() {
        // First page of up to 30 train orders with status "1" and no date, id or pay-status
        // filter. On success the flight list is loaded next, whether or not any train orders came
        // back.
        GetTrainOrdersRequest request = new GetTrainOrdersRequest();
        request.page = 1;
        request.pageSize = 30;
        request.startDate = "";
        request.endDate = "";
        request.Id = "";
        request.payStatus = "";
        request.status = "1";
        TrainBusinessHelper.queryTrainlOrders(request, new ResponseCallback<GetTrainOrdersResponse>() {
            @Override
            public void onSuccess(GetTrainOrdersResponse response) {

                if (response.items != null && response.items.size() != 0) {
                    processTrainOrders(response.items);
                    getFlightOrderListWaitPay();
                } else {
                    getFlightOrderListWaitPay();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                String msg = StringUtils.isEmpty(errorMsg) ? getString(R.string.defalut_error_msg) : errorMsg;
                showErrorView(code, msg, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    //火车处理
    private void processTrainOrders(List<TrainOrderItemModel> orderLists) {
        // Copies each train order into a TrainOrderItemViewModel. Orders still within 60 minutes
        // of creation go into waitPayList as modelType 3 rows; the adapter receives them later in
        // processFlightOrder.
        if (orderLists != null && orderLists.size() != 0) {
            new PrettyTime();
            for (TrainOrderItemModel model : orderLists) {
                TrainOrderItemViewModel viewModel = new TrainOrderItemViewModel();
                viewModel.trainProvider = model.trainProvider;
                viewModel.id = model.Id;
                viewModel.contactName = model.contactName;
                viewModel.contactMobile = model.contactMobile;
                viewModel.status = model.status;
                viewModel.payStatus = model.payStatus;
                viewModel.paySerialId = model.paySerialId;
                viewModel.amount = model.amount;
                viewModel.payString = model.payString;
                viewModel.corpServiceFee = model.corpServiceFee;

                // Same "(millis)" extraction as for flights. The value is used both for the
                // displayed creation date and for the countdown below.
                String dateString = model.createTime.substring(model.createTime.indexOf("(") + 1, model.createTime.indexOf(")"));
                long lTime = Long.parseLong(dateString);
                Date createDate = new Date();
                createDate.setTime(lTime);
                viewModel.createDate = DateUtils.formatDateWithTime(createDate);
                viewModel.createTime = model.createTime;
                //60分钟倒计时
                long countDown = 60 * 60 * 1000 - (System.currentTimeMillis() - lTime);

                // Only the first ticket supplies seat, train number, stations and price, so
                // tickets must be non-empty.
                TrainOrderTicketModel ticket = model.tickets.get(0);
                viewModel.seatName = ticket.orgSeatName;
                viewModel.trainNumber = ticket.trainNumber;
                viewModel.ticketQuatity = ticket.ticketQuatity;
                viewModel.ticketPrice = ticket.ticketOrgUnitPrice;
                viewModel.fromStation = ticket.fromStation;
                viewModel.toStation = ticket.toStation;
                viewModel.rcCode = ticket.rcCode;

                // Departure and arrival dates use the same "(millis)" pattern. Each is turned into
                // a date string, parsed back and formatted for display.
                Date date = DateUtils.dateFromString(DateUtils.getDateFromLong2(Long.parseLong(ticket.departDate.substring(ticket.departDate.indexOf("(") + 1, ticket.departDate.indexOf(")")))));
                viewModel.departDate = DateUtils.formatDate(date);
                date = DateUtils.dateFromString(DateUtils.getDateFromLong2(Long.parseLong(ticket.arriveDate.substring(ticket.arriveDate.indexOf("(") + 1, ticket.arriveDate.indexOf(")")))));
                viewModel.arriveDate = DateUtils.formatDate(date);
                viewModel.departTime = ticket.departTime;
                viewModel.arriveTime = ticket.arriveTime;
                viewModel.passengers = model.passengers;
                viewModel.serverFee = model.serverFee;

                // countDown is 3,600,000 ms minus the age of the order. An order created 90
                // minutes (5,400,000 ms) ago gives -1,800,000, so it is not added and not counted.
                if (countDown > 0) {
                    ScheduletemViewModel trainViewModel = new ScheduletemViewModel();
                    trainViewModel.modelType = 3;
                    trainViewModel.trainOrderItemModel = viewModel;
                    waitPayList.add(trainViewModel);
                    remind++;
                }

            }
        }
    }

    /**
     * Show error view when load the detail failed.
     */
    private void showErrorView(int code, String msg, Runnable task) {

        // Switches to the error layout first, then fills in its message.
        showLoadingErrorView();

        // The three listed codes each pick a fixed HttpErrorInfo message and icon and ignore msg.
        // Any other code shows msg, or the parse-failure text when msg is empty.
        switch (code) {
            case 2449:
                mErrorText.setText(HttpErrorInfo.MSG_OF_NO_NETWORK);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_network, 0, 0);
                break;
            case 2450:
                mErrorText.setText(HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_error, 0, 0);
                break;
            case 2451:
                mErrorText.setText(HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                break;
            default:
                String temp = msg;
                if (StringUtils.isEmpty(msg)) {
                    temp = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                mErrorText.setText(temp);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                break;
        }

        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setVisibility(View.VISIBLE);
        // The task replaces any earlier one, so a retry click always runs the task from the latest
        // error.
        mRetryTask = task;
    }

    /**
     * Hides the loading and error layouts. The refresh timer starts only when the adapter holds
     * rows.
     */
    private void showListView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        if (scheduleAdapter.getData().size() != 0) {
            rushData();
        }
    }

    /**
     * Show loading view when refresh.
     */
    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Show error view when load the detail failed.
     */
    private void showLoadingErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads reject reasons into s once. Failure is ignored, so s stays null and the reject spinner
     * then shows only its prompt.
     */
    private void rejectReason() {
        GetRejectReasonRequest request = new GetRejectReasonRequest();
        FlightBussinessHelper.getRejectReason(request, new ResponseCallback<GetRejectReasonResponse>() {
            @Override
            public void onSuccess(GetRejectReasonResponse response) {
                s = response.reasonList;
            }

            @Override
            public void onFailure(int code, String errorMsg) {

            }
        });
    }

    /**
     * Confirmation dialog for approving. OK calls reject with isreject false, which always returns
     * true, so the dialog closes as soon as the request has been sent.
     */
    public void createDialog(ScheduletemViewModel model) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.back_layout, null, false);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getString(R.string.pass_approval_sure));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.hint);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.customView(view, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // reject reports only whether the request was sent, not whether it succeeded.
                // Results arrive later through toasts.
                if (reject(model))
                    dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Reject dialog with a reason spinner and a remark field. OK keeps the dialog open until a
     * reason has been chosen.
     */
    public void rejectDialog(ScheduletemViewModel model) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.approval_reject_dialog_layout, null, false);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        // Stored in a field because reject reads the remark text from it. A reject must therefore
        // go through this dialog before reject runs.
        remarkReason = (TextView) view.findViewById(R.id.remark_reason_edit);
        Spinner spinnerReason = (Spinner) view.findViewById(R.id.spinner_reason);
        // The adapter is built with the spinner's prompt as its first entry, which moves every
        // reason down by one position.
        ReasonAdapter rejectReasonAdapter = new ReasonAdapter(getActivity(), spinnerReason.getPrompt().toString());
        if (s != null) {
            rejectReasonAdapter.addAll(s);
        }
        spinnerReason.setAdapter(rejectReasonAdapter);

        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the prompt entry
                if (position != 0) {
                    // The prompt at position 0 leaves reasonString unchanged. Position 2, for
                    // example, picks s.get(1).
                    reasonString = s.get(position - 1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        builder.title(R.string.rejection_reason);
        // Auto-dismiss is off, so the dialog closes only through the explicit dismiss calls below.
        // This is what keeps it open when checkValue fails.
        builder.autoDismiss(false);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.customView(view, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (reject(model))
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the approval operation: type 1 to approve, or type 2 with a remark and the chosen
     * reason to reject. It returns false only when a reject has no reason; otherwise it shows a
     * progress dialog, sends the request and returns true at once.
     */
    private boolean reject(ScheduletemViewModel model) {
        UserInfoResponse user = CacheManager.getInstance().getUserInfo(getActivity());
        ApprovalOperateRequest request = new ApprovalOperateRequest();
        request.approvalPersonUID = user.uid;
        // data must already have been set by the edit listener, or this line throws.
        request.approvalID = data.approvalID;
        if (isreject) {
            if (remarkReason.getText() != null) {
                request.rejectRemark = String.valueOf(remarkReason.getText());
            }

            // The remark is read before the reason check. A failed check stops before any progress
            // dialog or request is created.
            if (!checkValue()) {
                return false;
            }
            request.rejectReason = reasonString;
            request.operationType = 2;

        } else {
            request.operationType = 1;
        }
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_submit));
        progressDialog.setCancelable(false);
        // The progress dialog cannot be cancelled, so the user waits until one of the callbacks
        // below dismisses it.
        progressDialog.show(activity.getFragmentManager(), "");

        FlightBussinessHelper.approvalOperate(request, new ResponseCallback<ApprovalOperateResponse>() {
            @Override
            public void onSuccess(ApprovalOperateResponse response) {
                progressDialog.dismiss();
                if (isreject) {
                    ViewHelper.showToast(getActivity().getWindow().getDecorView(), getString(R.string.reject_application));
                } else {
                    ViewHelper.showToast(getActivity().getWindow().getDecorView(), getString(R.string.y_approval));
                }
                // Clearing the reason forces a fresh spinner choice for the next reject, because
                // checkValue rejects an empty string.
                reasonString = "";
                removeModel(model);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
                ViewHelper.showToast(getActivity().getWindow().getDecorView(), errorMsg);
            }
        });

        // True here only means the request was sent. The outcome is handled in the callbacks.
        return true;
    }

    /**
     * Removes the row from the fragment's list and re-binds the adapter.
     */
    public void removeModel(ScheduletemViewModel viewModel) {
        scheduletemViewModelArrayList.remove(viewModel);
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Only turns on the swipe-refresh indicator. It does not start the load chain;
     * getFlightOrderListWaitPay turns the indicator off on success.
     */
    public void reloadData() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * A reject needs a non-null, non-empty reason. Otherwise a toast asks for one and false is
     * returned.
     */
    private boolean checkValue() {
        if (reasonString != null && !reasonString.equals("")) {
            return true;
        } else {
            ViewHelper.showToast(getActivity().getWindow().getDecorView(), getString(R.string.select_rejection_reason));
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the detail screens opened with request codes 2, 3 and 4 are passed to the
        // superclass only.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending retry posts and the refresh timer are cleared, so neither runs against a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (mRushTimer != null) {
            mRushTimer.cancel();
            mRushTimer = null;
        }
        // LeakCanary's RefWatcher watches this fragment after destruction, to report it if the
        // fragment is still held in memory.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
