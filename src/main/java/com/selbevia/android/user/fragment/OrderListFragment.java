/*
 * Shows one kind of the user's orders (flight, hotel or train, picked by the type field) as a
 * paged RecyclerView list. onViewCreated builds the adapter for that type and fetches page 1. The
 * scroll listener fetches the next page when the last item is visible, isLoading is false and
 * hasMoreItems is true. Each fetch callback shows an empty view, fills the adapter and shows the
 * list, or shows an error view whose retry Runnable onClick posts after 600 ms. pageIndex,
 * isLoading and hasMoreItems are shared by the scroll listener, the fetch methods and their
 * callbacks, and a detail screen returning result code 100 reloads from page 1.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.GetFlightOrderListRequest;
import com.selbevia.android.business.flight.GetFlightOrderListResponse;
import com.selbevia.android.business.flight.OrderFlightModel;
import com.selbevia.android.business.hotel.GetHotelOrdersRequest;
import com.selbevia.android.business.hotel.GetHotelOrdersResponse;
import com.selbevia.android.business.hotel.HotelOrderModel;
import com.selbevia.android.business.train.GetTrainOrdersRequest;
import com.selbevia.android.business.train.GetTrainOrdersResponse;
import com.selbevia.android.business.train.TrainOrderItemModel;
import com.selbevia.android.business.train.TrainOrderTicketModel;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.train.help.TrainBusinessHelper;
import com.selbevia.android.user.activity.FlightOrderDetailActivity;
import com.selbevia.android.user.activity.HotelOrderDetailActivity;
import com.selbevia.android.user.activity.TrainOrderDetailActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;
import com.selbevia.android.user.adapter.FlightOrderAdapter;
import com.selbevia.android.user.adapter.HotelOrderAdapter;
import com.selbevia.android.user.adapter.TrainOrderAdapter;
import com.selbevia.android.user.model.TrainOrderItemViewModel;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Registers itself as the click listener of the error text only, so any click this class receives
 * is a retry request.
 */
public class OrderListFragment extends Fragment implements View.OnClickListener {

    /**
     * Values for type. The scroll listener and reloadData send any value other than 0 or 1 down
     * the train path, but the switch in onViewCreated does nothing for such values.
     */
    public static final int ORDER_TYPE_FLIGHT = 0;
    public static final int ORDER_TYPE_HOTEL = 1;
    public static final int ORDER_TYPE_TRAIN = 2;

    /**
     * Must be set through setType before onViewCreated runs, because that is where the adapter and
     * first request are chosen.
     */
    int type;
    RecyclerView mRecyclerView;

    View mLoadingView;
    TextView mErrorText;
    View mErrorLayout;
    TextView mRetryText;
    /**
     * Stored by showErrorView and cleared by showEmptyView; while it is null, clicks on the error
     * text do nothing.
     */
    private Runnable mRetryTask;
    /**
     * Runs the delayed retry tasks; onDestroy drops any still pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts true so the scroll listener cannot request a second page before the first fetch has
     * finished.
     */
    boolean isLoading = true;
    boolean hasMoreItems = false;
    /**
     * One-based. A value of 1 makes a successful fetch replace the adapter data; any larger value
     * makes it append.
     */
    int pageIndex = 1;

    FlightOrderAdapter flightOrderAdapter;
    HotelOrderAdapter hotelAdapter;
    TrainOrderAdapter trainOrderAdapter;
    CircularProgressBar loadingImg;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_fragment, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // Uses the application context for the layout manager rather than the activity itself.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging fires only when the last visible position is the adapter's last index,
                // e.g. 20 items and last visible position 19.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lvip = llm.findLastVisibleItemPosition();
                if (!isLoading && hasMoreItems) {
                    if (lvip == (llm.getItemCount() - 1)) {
                        // pageIndex moves forward before the request. onFailure moves it back, and
                        // its retry asks for the failed page again.
                        pageIndex++;
                        if (type == ORDER_TYPE_FLIGHT) {
                            getFlightOrderList();
                        } else if (type == ORDER_TYPE_HOTEL) {
                            getHotelOrder();
                        } else {
                            getTrainOrders();
                        }
                    }
                }
            }
        });

        mLoadingView = view.findViewById(R.id.loading_layout);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mRetryText = (TextView) view.findViewById(R.id.retry_text);
        mErrorText.setOnClickListener(this);
        loadingImg = (CircularProgressBar) view.findViewById(R.id.progress_wheel);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be UserOrderListActivity; the null check skips all setup
        // when the fragment has no activity.
        UserOrderListActivity activity = (UserOrderListActivity) getActivity();
        if (activity != null) {
            // The loading view stays up until a callback switches to the list, empty or error
            // view.
            showLoadingView();
            switch (type) {
                case ORDER_TYPE_FLIGHT:
                    flightOrderAdapter = new FlightOrderAdapter(this, getActivity().getApplicationContext());
                    flightOrderAdapter.setOnClickItemListener(new FlightOrderAdapter.OnClickItemListener() {
                        @Override
                        public void setOnClickItem(FlightOrderModel model) {
                            Intent in = new Intent(getActivity(), FlightOrderDetailActivity.class);
                            in.putExtra("data", model);
                            // Request code 1 is the one onActivityResult checks before reloading.
                            startActivityForResult(in, 1);
                        }
                    });
                    mRecyclerView.setAdapter(flightOrderAdapter);
                    getFlightOrderList();
                    break;
                case ORDER_TYPE_HOTEL:
                    hotelAdapter = new HotelOrderAdapter(this, getActivity().getApplicationContext());
                    hotelAdapter.setOnClickItemListener(new HotelOrderAdapter.OnClickItemListener() {
                        @Override
                        public void setOnClickItem(HotelOrderModel model) {
                            Intent in = new Intent(getActivity(), HotelOrderDetailActivity.class);
                            // Cast to Serializable so putExtra takes the Serializable overload for
                            // the hotel model.
                            in.putExtra("data", (Serializable) model);
                            startActivityForResult(in, 1);
                        }
                    });
                    mRecyclerView.setAdapter(hotelAdapter);
                    getHotelOrder();
                    break;
                case ORDER_TYPE_TRAIN:
                    trainOrderAdapter = new TrainOrderAdapter(this, getActivity().getApplicationContext());
                    trainOrderAdapter.setOnClickItemListener(new TrainOrderAdapter.OnClickItemListener() {
                        @Override
                        public void setOnClickItem(TrainOrderItemViewModel model) {
                            Intent in = new Intent(getActivity(), TrainOrderDetailActivity.class);
                            in.putExtra("data", model);
                            startActivityForResult(in, 1);
                        }
                    });
                    mRecyclerView.setAdapter(trainOrderAdapter);
                    getTrainOrders();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 100 from a detail screen opened with request code 1 refreshes the list;
        // other results leave it as it is.
        if (requestCode == 1 && resultCode == 100) {
            // 刷新数据
            reloadData();
        }
    }

    /**
     * Takes effect only if called before onViewCreated; a later change does not swap the adapter
     * already created.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Needs the adapter for the current type, which onViewCreated creates. Clearing the adapter
     * and setting pageIndex to 1 makes the next success replace the data instead of appending to
     * it.
     */
    public void reloadData() {
        showLoadingView();
        pageIndex = 1;
        if (type == ORDER_TYPE_FLIGHT) {
            flightOrderAdapter.clear();
            getFlightOrderList();
        } else if (type == ORDER_TYPE_HOTEL) {
            hotelAdapter.clear();
            getHotelOrder();
        } else {
            trainOrderAdapter.clear();
            getTrainOrders();
        }
    }

    /**
     * These three helpers only toggle the loading and error overlays; the RecyclerView's own
     * visibility is never changed here.
     */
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
     * The three codes handled here get fixed messages and icons from HttpErrorInfo and ignore msg.
     * Any other code shows msg, or the parse-failure text when msg is empty. The task is stored so
     * a later click on the error text can rerun the failed request.
     */
    private void showErrorView(int code, String msg, Runnable task) {
        showLoadingErrorView();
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
                if (StringUtils.isEmpty(msg)) {
                    msg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                mErrorText.setText(msg);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                break;
        }
        // Colours are set on every call because showEmptyView shares the same text view and also
        // sets its colour.
        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setVisibility(View.VISIBLE);
        mRetryTask = task;
    }

    /**
     * Reuses the error layout for an empty first page, hiding the retry text and clearing the
     * retry task so a click cannot refetch.
     */
    private void showEmptyView(String msg) {
        showLoadingErrorView();
        mRetryText.setVisibility(View.GONE);
        mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0);
        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mErrorText.setText(msg);
        mRetryTask = null;
    }

    /**
     * Changes only the fragment's paging flag; the adapter's more-data flag is set separately in
     * the success callbacks.
     */
    private void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Needs the cached user info for uid and corpID. When it is null no request is sent, isLoading
     * stays true and the loading view stays up.
     */
    private void getFlightOrderList() {
        isLoading = true;
        GetFlightOrderListRequest request = new GetFlightOrderListRequest();
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(getActivity().getApplicationContext());
        if (userInfo != null) {
            request.uId = userInfo.uid;
            request.corpId = userInfo.corpID;
            request.pageIndex = pageIndex;
            // Pages hold 20 orders; the same size is used for hotel and train orders.
            request.pageCount = 20;
            request.isNotTravel = false;
            FlightBussinessHelper.getFlightOrderList(request, new ResponseCallback<GetFlightOrderListResponse>() {

                @Override
                public void onSuccess(GetFlightOrderListResponse response) {
                    // The response can arrive after the fragment is detached, and getString or
                    // getResources would then throw IllegalStateException, so the callback stops
                    // early.
                    if (!isAdded()) {
                        return;
                    }
                    // An empty first page means the user has no flight orders. Paging is turned
                    // off and isLoading is left true, so the scroll listener stays idle.
                    if (pageIndex == 1 && response.orderData.orderLists.size() == 0) {
                        setHasMoreItems(false);
                        showEmptyView(getString(R.string.no_flight_order));
                    } else {
                        // The last page is reached when the server's page count equals pageIndex
                        // or the page came back empty, e.g. pages 3 and pageIndex 3 stops paging,
                        // while pages 3 and pageIndex 2 keeps it on.
                        if (response.pages == pageIndex || response.orderData.orderLists.size() == 0) {
                            hasMoreItems = false;
                            flightOrderAdapter.setHasMoreData(false);
                        } else {
                            hasMoreItems = true;
                            flightOrderAdapter.setHasMoreData(true);
                        }
                        // Without an activity, processFlightOrder cannot pick a locale, so the
                        // data is not shown and isLoading stays true.
                        if (getActivity() != null) {
                            // Fills the display fields of the same model objects before the
                            // adapter gets the list, so the adapter sees the processed values.
                            processFlightOrder(response.orderData.orderLists);
                            if (pageIndex == 1) {
                                flightOrderAdapter.setData(response.orderData.orderLists);
                            } else {
                                flightOrderAdapter.addData(response.orderData.orderLists);
                            }
                            flightOrderAdapter.notifyDataSetChanged();
                            showListView();
                            isLoading = false;
                        }
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    // Page 1 never goes below 1. Any later page is rolled back, and the retry task
                    // sets the failed page again before it refetches it.
                    final int failedPage = pageIndex;
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    isLoading = false;
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.get_flight_order_failed);
                    }
                    // Paging stays off after a failure; only a later successful fetch turns
                    // hasMoreItems back on.
                    setHasMoreItems(false);
                    showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            pageIndex = failedPage;
                            getFlightOrderList();
                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike the flight request, this one sends only paging fields and does not read the cached
     * user info.
     */
    private void getHotelOrder() {
        isLoading = true;
        GetHotelOrdersRequest request = new GetHotelOrdersRequest();
        request.page = pageIndex;
        request.pageSize = 20;
        HotelBussinessHelper.getHotelOrders(request, new ResponseCallback<GetHotelOrdersResponse>() {
            @Override
            public void onSuccess(GetHotelOrdersResponse response) {
                if (!isAdded()) {
                    return;
                }
                if (pageIndex == 1 && response.data.size() == 0) {
                    setHasMoreItems(false);
                    showEmptyView(getString(R.string.no_hotel_order));
                } else {
                    // Same last-page test as for flights, but against totalPage.
                    if (response.totalPage == pageIndex || response.data.size() == 0) {
                        hasMoreItems = false;
                        hotelAdapter.setHasMoreData(false);
                    } else {
                        hasMoreItems = true;
                        hotelAdapter.setHasMoreData(true);
                    }
                    // Hotel models go to the adapter unchanged; there is no processing step as for
                    // flights and trains.
                    if (getActivity() != null) {
                        if (pageIndex == 1) {
                            hotelAdapter.setData(response.data);
                        } else {
                            hotelAdapter.addData(response.data);
                        }
                        hotelAdapter.notifyDataSetChanged();
                        showListView();
                        isLoading = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                final int failedPage = pageIndex;
                if (pageIndex > 1) {
                    pageIndex--;
                }
                isLoading = false;
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.get_hotel_order_failed);
                }
                setHasMoreItems(false);
                showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = failedPage;
                        getHotelOrder();
                    }
                });
            }
        });
    }

    /**
     * Sends empty strings for every filter field and pages with the shared pageIndex.
     */
    private void getTrainOrders() {
        isLoading = true;
        GetTrainOrdersRequest request = new GetTrainOrdersRequest();
        request.page = pageIndex;
        request.pageSize = 20;
        request.startDate = "";
        request.endDate = "";
        request.Id = "";
        request.payStatus = "";
        request.status = "";
        TrainBusinessHelper.queryTrainlOrders(request, new ResponseCallback<GetTrainOrdersResponse>() {
            @Override
            public void onSuccess(GetTrainOrdersResponse response) {
                if (!isAdded()) {
                    return;
                }
                if (pageIndex == 1 && response.items.size() == 0) {
                    setHasMoreItems(false);
                    showEmptyView(getString(R.string.no_train_order));
                } else {
                    if (response.pages == pageIndex || response.items.size() == 0) {
                        hasMoreItems = false;
                        trainOrderAdapter.setHasMoreData(false);
                    } else {
                        hasMoreItems = true;
                        trainOrderAdapter.setHasMoreData(true);
                    }
                    if (getActivity() != null) {
                        // Also sets or appends the adapter data and notifies it, so this branch
                        // has no separate setData or addData calls.
                        processTrainOrders(response.items);
                        showListView();
                        isLoading = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                final int failedPage = pageIndex;
                if (pageIndex > 1) {
                    pageIndex--;
                }
                isLoading = false;
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.get_train_order_failed);
                }
                setHasMoreItems(false);
                showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = failedPage;
                        getTrainOrders();
                    }
                });
            }
        });
    }

    /**
     * A null or empty list returns before the adapter is touched, so an empty later page leaves
     * the rows already shown in place.
     */
    private void processTrainOrders(List<TrainOrderItemModel> orderLists) {
        if (orderLists == null || orderLists.size() == 0) {
            return;
        }
        ArrayList<TrainOrderItemViewModel> viewModelList = new ArrayList<>();
        PrettyTime prettyTime;
        // Relative times are worded in English when the app language is English, otherwise in
        // Chinese.
        if (CommonHelper.isEnlishLanuage(getActivity())) {
            prettyTime = new PrettyTime(Locale.ENGLISH);
        } else {
            prettyTime = new PrettyTime(Locale.CHINESE);
        }
        // Each server model becomes one view model; no order is skipped or merged.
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
            viewModel.ExpensesType = model.expensesType;
            // Takes the text between the first "(" and the first ")" of createTime and reads it as
            // milliseconds, e.g. "x(12345)y" yields 12345. A missing parenthesis or any non-digit
            // inside makes substring or Long.parseLong throw.
            String dateString = model.createTime.substring(model.createTime.indexOf("(") + 1, model.createTime.indexOf(")"));
            long lTime = Long.parseLong(dateString);
            Date createDate = new Date();
            createDate.setTime(lTime);
            // createDate holds the formatted absolute time and createTime the relative wording
            // from PrettyTime, both from the same instant.
            viewModel.createDate = DateUtils.formatDateWithTime(createDate);
            viewModel.createTime = prettyTime.format(createDate);
            // Seat, train, price, stations and dates come only from the first ticket, so every
            // order must have at least one ticket.
            TrainOrderTicketModel ticket = model.tickets.get(0);
            viewModel.seatName = ticket.orgSeatName;
            viewModel.trainNumber = ticket.trainNumber;
            viewModel.ticketQuatity = ticket.ticketQuatity;
            viewModel.ticketPrice = ticket.ticketOrgUnitPrice;
            viewModel.fromStation = ticket.fromStation;
            viewModel.toStation = ticket.toStation;
            viewModel.rcCode = ticket.rcCode;
            // Reads the millisecond value in the same way as createTime, turns it into text with
            // getDateFromLong2, parses that back into a Date, then formats it for display.
            Date date = DateUtils.dateFromString(DateUtils.getDateFromLong2(Long.parseLong(ticket.departDate.substring(ticket.departDate.indexOf("(") + 1, ticket.departDate.indexOf(")")))));
            viewModel.departDate = DateUtils.formatDate(date);
            viewModel.arriveDate = DateUtils.formatDate(DateUtils.dateFromString(DateUtils.getDateFromLong2(Long.parseLong(ticket.arriveDate.substring(ticket.arriveDate.indexOf("(") + 1, ticket.arriveDate.indexOf(")"))))));
            viewModel.departTime = ticket.departTime;
            viewModel.arriveTime = ticket.arriveTime;
            viewModel.passengers = model.passengers;
            viewModel.serverFee = model.serverFee;

            viewModelList.add(viewModel);
        }
        // The adapter is filled here rather than in the callback; page 1 replaces the rows and
        // later pages append.
        if (pageIndex == 1) {
            trainOrderAdapter.setData(viewModelList);
        } else {
            trainOrderAdapter.addData(viewModelList);
        }
        trainOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Changes the passed models in place; nothing is returned. Airline logo, name, airports and
     * cabin come only from each order's first flight.
     */
    private void processFlightOrder(ArrayList<FlightOrderModel> orderLists) {
        PrettyTime prettyTime;
        if (CommonHelper.isEnlishLanuage(getActivity())) {
            prettyTime = new PrettyTime(Locale.ENGLISH);
        } else {
            prettyTime = new PrettyTime(Locale.CHINESE);
        }
        for (FlightOrderModel orderModel : orderLists) {
            OrderFlightModel flight = orderModel.flights.get(0);
            orderModel.airlogoResId = FlightHelper.getAirLineLogoByCode(flight.airLineCode);
            orderModel.airLineName = FlightHelper.getAirLineName(flight.airLineCode);

            // Expects takeOffTime as a date and a time separated by a space; a value without a
            // space gives a one-element array and dateTime[1] throws.
            String[] dateTime = flight.takeOffTime.split(" ");
            orderModel.takeOffDate = dateTime[0];
            orderModel.takeOffTime = dateTime[1];
            String[] arriveDateTime = flight.arriveTime.split(" ");
            orderModel.arriveDate = arriveDateTime[0];
            orderModel.arriveTime = arriveDateTime[1];
            orderModel.dAirPortName = StringUtils.shortAirPortName(flight.dPortName);
            orderModel.aAirPortName = StringUtils.shortAirPortName(flight.aPortName);
            // Same parenthesised millisecond parse as for train orders; the value feeds both the
            // absolute orderDate and the relative orderDateStr.
            String dateString = orderModel.createTime.substring(orderModel.createTime.indexOf("(") + 1, orderModel.createTime.indexOf(")"));
            long time = Long.parseLong(dateString);
            orderModel.orderDate = DateUtils.getDateFromLong2(time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            orderModel.orderDateStr = prettyTime.format(cal);
            String flightClass = flight.flightClass;
            // Cabin codes are matched without regard to case: Y, F and C get their localised names
            // and any other code gets an empty string.
            if (flightClass.equalsIgnoreCase("Y")) {
                orderModel.className = getString(R.string.coach_class);
            } else if (flightClass.equalsIgnoreCase("F")) {
                orderModel.className = getString(R.string.first_class_cabin);
            } else if (flightClass.equalsIgnoreCase("C")) {
                orderModel.className = getString(R.string.business_class);
            } else {
                orderModel.className = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a retry still waiting in its 600 ms delay, so it cannot run a fetch after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Hands the fragment to LeakCanary's RefWatcher, which reports it if it is still reachable
        // after garbage collection.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onClick(View view) {
        // After an empty view the task is null and the click does nothing. Otherwise the loading
        // view shows at once and the stored request reruns after 600 ms.
        if (mRetryTask != null) {
            showLoadingView();
            mHandler.postDelayed(mRetryTask, 600);
        }
    }
}
