/*
 * Serves the order endpoints against the shared Store: register installs one handler per path on
 * the given BackendStub, and each handler parses its JSON request, answers badToken when the token
 * matches no user, and then answers with fail or ok. The list handlers copy the matching orders,
 * sort them newest first, cut one page with OrderEndpoints.page and turn each order into the app's
 * model. The cancel, refund, change and approval handlers change the stored order or its
 * passengers in place, so later lists show the new status.
 */
package com.selbevia.android.server;

import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.flight.ApprovalOperateRequest;
import com.selbevia.android.business.flight.ApprovalOperateResponse;
import com.selbevia.android.business.flight.ApprovalSearchRequest;
import com.selbevia.android.business.flight.ApprovalSearchResponse;
import com.selbevia.android.business.flight.CancelOrderRequest;
import com.selbevia.android.business.flight.CancelOrderResponse;
import com.selbevia.android.business.flight.ChangeModel;
import com.selbevia.android.business.flight.ChangeTicketRequest;
import com.selbevia.android.business.flight.ChangeTicketResponse;
import com.selbevia.android.business.flight.FlightDeliveryContactor;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.FlightOrderPassengerModel;
import com.selbevia.android.business.flight.GetFlightOrderListRequest;
import com.selbevia.android.business.flight.GetFlightOrderListResponse;
import com.selbevia.android.business.flight.GetRejectReasonRequest;
import com.selbevia.android.business.flight.GetRejectReasonResponse;
import com.selbevia.android.business.flight.OrderFlightModel;
import com.selbevia.android.business.flight.PassengerAppleChangeModel;
import com.selbevia.android.business.flight.RefundItem;
import com.selbevia.android.business.flight.RefundModel;
import com.selbevia.android.business.flight.SaveApplyRefundRequest;
import com.selbevia.android.business.flight.SaveApplyRefundResponse;
import com.selbevia.android.business.hotel.CancelHotelOrderRequest;
import com.selbevia.android.business.hotel.CancelHotelOrderResponse;
import com.selbevia.android.business.hotel.GetHotelOrdersRequest;
import com.selbevia.android.business.hotel.GetHotelOrdersResponse;
import com.selbevia.android.business.hotel.HotelOrderGuest;
import com.selbevia.android.business.hotel.HotelOrderModel;
import com.selbevia.android.business.taxi.OrderListRequest;
import com.selbevia.android.business.taxi.OrderListResponse;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.business.train.GetTrainOrdersRequest;
import com.selbevia.android.business.train.GetTrainOrdersResponse;
import com.selbevia.android.business.train.PartRefundRequest;
import com.selbevia.android.business.train.PartRefundResponse;
import com.selbevia.android.business.train.TrainOrderItemModel;
import com.selbevia.android.business.train.TrainOrderPassengerModel;
import com.selbevia.android.business.train.TrainOrderTicketModel;
import com.selbevia.android.http.ResponseData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;
import static com.selbevia.android.server.FlightEndpoints.format;
import static com.selbevia.android.server.OrderEndpoints.page;
import static com.selbevia.android.server.OrderEndpoints.totalPages;

/**
 * The "my orders" endpoints of the stand-in: the user's flight, hotel, train and taxi orders page
 * by page, newest first; cancelling a flight, hotel or train order; refunding the tickets of some
 * passengers of a flight or train order; changing flight tickets to another flight of the route;
 * and the approvals: the head of a cost centre sees the flight orders charged to it that wait for
 * approval and passes (the order may then be paid) or rejects them. Each action changes the stored
 * order, so the lists show the new state.
 *
 * <p>The app sees stored states as its own status codes: a paid flight order is ticketed (3), a
 * paid train order issued (3), an unpaid prepaid hotel order held (6) until paid (7).
 */
final class OrdersEndpoints {

    static final String GET_FLIGHT_ORDERS = "flight_1_2/GetOrderList1_2/api/";
    static final String CANCEL_FLIGHT_ORDER = "flight_1_1/CancelOrder/api/";
    static final String SAVE_APPLY_REFUND = "flight_1_1/SaveApplyRefund/api/";
    static final String APPLY_CHANGE = "flight_1_2/ApplyChange/api/";
    static final String APPROVAL_SEARCH = "flight_1_1/ApprovalSearch/api/";
    static final String APPROVAL_OPERATE = "flight_1_1/ApprovalOperate/api/";
    static final String GET_REJECT_REASON = "flight_1_1/GetRejectReason/api/";
    static final String GET_HOTEL_ORDERS = "hotel_1_2/GetOrders/api/";
    static final String CANCEL_HOTEL_ORDER = "hotel_1_2/CancelOrder/api/";
    static final String GET_TRAIN_ORDERS = "train_1_1/GetOrders/api";
    static final String CANCEL_TRAIN_ORDER = "train_1_1/CancelOrder/api";
    static final String PART_REFUND = "train_1_1/PartRefund/api";
    static final String TAXI_ORDER_LIST = "SpecialCar_1_3/OrderList/api";

    /** The app's flight order and passenger codes. */
    static final int FLIGHT_WAITING_APPROVAL = 0;
    static final int FLIGHT_UNPAID = 1;
    static final int FLIGHT_TICKETED = 3;
    static final int FLIGHT_REJECTED = 4;
    static final int FLIGHT_CANCELLED = 5;
    static final int FLIGHT_REFUNDED = 9;
    static final int FLIGHT_CHANGED = 17;
    /** The app's hotel order codes. */
    static final int HOTEL_HANDLING = 1;
    static final int HOTEL_CANCELLED = 2;
    static final int HOTEL_CONFIRMED = 3;
    static final int HOTEL_HELD = 6;
    static final int HOTEL_PAID = 7;
    /** The app's train order codes, and a refunded ticket. */
    static final int TRAIN_WAITING_APPROVAL = 0;
    static final int TRAIN_UNPAID = 1;
    static final int TRAIN_ISSUED = 3;
    static final int TRAIN_CANCELLED = 4;
    static final int TRAIN_REFUNDED = 5;
    static final int TRAIN_TICKET_REFUNDED = 1;
    /** ApprovalOperate's operationType and ApprovalSearch's businessType. */
    static final int OPERATION_PASS = 1;
    static final int OPERATION_REJECT = 2;
    static final int BUSINESS_FLIGHT = 1;

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    private static final int PAY_MINUTES = 30;
    private static final String[] TIME_SLOTS = {"00:00-04:00", "04:00-08:00", "08:00-12:00",
            "12:00-16:00", "16:00-20:00", "20:00-24:00"};

    private OrdersEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(GET_FLIGHT_ORDERS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetFlightOrderListRequest request = parse(json, GetFlightOrderListRequest.class);
                GetFlightOrderListResponse response = new GetFlightOrderListResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!user.uid.equals(request.uId) || request.corpId != user.corpID) {
                    return fail(response, CODE_FAIL, "用户信息不符");
                }
                if (request.pageIndex <= 0 || request.pageCount <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                boolean unpaidOnly = "1".equals(request.status);
                List<Store.Order> orders = new ArrayList<Store.Order>();
                for (Store.Order order : newestFirst(store.ordersOf(user))) {
                    if (!unpaidOnly || order.status == Store.Order.STATUS_UNPAID) {
                        orders.add(order);
                    }
                }
                response.orderData = new GetFlightOrderListResponse.OrderData();
                response.orderData.orderLists = new ArrayList<FlightOrderModel>();
                for (Store.Order order : page(orders, request.pageCount, request.pageIndex)) {
                    response.orderData.orderLists.add(flightOrderModel(store, order));
                }
                response.pages = totalPages(orders.size(), request.pageCount);
                return ok(response);
            }
        });

        stub.register(CANCEL_FLIGHT_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CancelOrderRequest request = parse(json, CancelOrderRequest.class);
                CancelOrderResponse response = new CancelOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order = orderOf(store.ordersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_UNPAID
                        && order.status != Store.Order.STATUS_WAITING_APPROVAL) {
                    response.isSuccess = 0;
                    response.cancelError = "订单" + flightStatusText(order) + ",不能取消";
                    return ok(response);
                }
                cancel(order, request.reason);
                response.isSuccess = 1;
                return ok(response);
            }
        });

        stub.register(SAVE_APPLY_REFUND, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SaveApplyRefundRequest request = parse(json, SaveApplyRefundRequest.class);
                SaveApplyRefundResponse response = new SaveApplyRefundResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order = orderOf(store.ordersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_PAID) {
                    return fail(response, CODE_FAIL, "订单" + flightStatusText(order) + ",不能退票");
                }
                if (isEmpty(trim(request.remark))) {
                    return fail(response, CODE_FAIL, "请填写退票原因");
                }
                List<Store.OrderPassenger> passengers;
                try {
                    passengers = passengersOf(order, request.passengers);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                Store.OrderRefund refund = new Store.OrderRefund();
                refund.createTime = now();
                refund.passengers = names(passengers);
                refund.remark = request.remark.trim();
                refund.fee = refundFee(store, order.legs.get(0));
                for (Store.OrderPassenger passenger : passengers) {
                    passenger.ticketStatus = Store.OrderPassenger.TICKET_REFUNDED;
                }
                if (order.refunds == null) {
                    order.refunds = new ArrayList<Store.OrderRefund>();
                }
                order.refunds.add(refund);
                return ok(response);
            }
        });

        stub.register(APPLY_CHANGE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ChangeTicketRequest request = parse(json, ChangeTicketRequest.class);
                ChangeTicketResponse response = new ChangeTicketResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order = orderOf(store.ordersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_PAID) {
                    return fail(response, CODE_FAIL, "订单" + flightStatusText(order) + ",不能改签");
                }
                try {
                    change(store, order, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_REJECT_REASON, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetRejectReasonRequest request = parse(json, GetRejectReasonRequest.class);
                GetRejectReasonResponse response = new GetRejectReasonResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.reasonList = new ArrayList<String>(store.company().rejectReasons);
                return ok(response);
            }
        });

        stub.register(APPROVAL_SEARCH, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ApprovalSearchRequest request = parse(json, ApprovalSearchRequest.class);
                ApprovalSearchResponse response = new ApprovalSearchResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!user.uid.equals(request.approvalPersonUID)) {
                    return fail(response, CODE_FAIL, "审批人信息不符");
                }
                int wanted;
                try {
                    wanted = Integer.parseInt(trim(request.approvalStatus));
                } catch (RuntimeException e) {
                    return fail(response, CODE_FAIL, "审批状态错误");
                }
                response.approvalList = new ArrayList<ApprovalItemModel>();
                if (request.businessType != BUSINESS_FLIGHT) {
                    return ok(response);
                }
                for (Store.Order order : store.orders()) {
                    if (order instanceof HotelData.HotelOrder || order instanceof TrainData.TrainOrder
                            || order.approvalCostID == 0 || order.approvalStatus != wanted
                            || !isHead(store, user, order.approvalCostID)
                            || (wanted != Store.Order.APPROVAL_WAITING
                            && !user.uid.equals(order.approverUid))) {
                        continue;
                    }
                    response.approvalList.add(approvalItem(store, order));
                }
                return ok(response);
            }
        });

        stub.register(APPROVAL_OPERATE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ApprovalOperateRequest request = parse(json, ApprovalOperateRequest.class);
                ApprovalOperateResponse response = new ApprovalOperateResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!user.uid.equals(request.approvalPersonUID)) {
                    return fail(response, CODE_FAIL, "审批人信息不符");
                }
                Store.Order order = store.order(String.valueOf(request.approvalID));
                if (order == null || order.approvalCostID == 0
                        || !isHead(store, user, order.approvalCostID)) {
                    return fail(response, CODE_FAIL, "审批单不存在");
                }
                if (order.status != Store.Order.STATUS_WAITING_APPROVAL) {
                    return fail(response, CODE_FAIL, "该订单已审批或已取消");
                }
                if (request.operationType == OPERATION_PASS) {
                    order.status = Store.Order.STATUS_UNPAID;
                    order.approvalStatus = Store.Order.APPROVAL_PASSED;
                    order.timeADTK = FlightEndpoints.dateTime(System.currentTimeMillis()
                            + PAY_MINUTES * FlightEndpoints.MINUTE);
                } else if (request.operationType == OPERATION_REJECT) {
                    String reason = trim(request.rejectReason);
                    if (isEmpty(reason) || !store.company().rejectReasons.contains(reason)) {
                        return fail(response, CODE_FAIL, "请选择驳回原因");
                    }
                    order.status = Store.Order.STATUS_REJECTED;
                    order.approvalStatus = Store.Order.APPROVAL_REJECTED;
                    order.rejectReason = reason;
                    order.rejectRemark = trim(request.rejectRemark);
                } else {
                    return fail(response, CODE_FAIL, "审批操作错误");
                }
                order.approverUid = user.uid;
                order.approvalTime = now();
                return ok(response);
            }
        });

        stub.register(GET_HOTEL_ORDERS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetHotelOrdersRequest request = parse(json, GetHotelOrdersRequest.class);
                GetHotelOrdersResponse response = new GetHotelOrdersResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.page <= 0 || request.pageSize <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                List<HotelData.HotelOrder> orders = newestFirst(store.hotelOrdersOf(user));
                response.data = new ArrayList<HotelOrderModel>();
                for (HotelData.HotelOrder order : page(orders, request.pageSize, request.page)) {
                    response.data.add(hotelOrderModel(store, order));
                }
                response.totalPage = totalPages(orders.size(), request.pageSize);
                return ok(response);
            }
        });

        stub.register(CANCEL_HOTEL_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CancelHotelOrderRequest request = parse(json, CancelHotelOrderRequest.class);
                CancelHotelOrderResponse response = new CancelHotelOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                HotelData.HotelOrder order = orderOf(store.hotelOrdersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_UNPAID
                        && order.status != HotelData.HotelOrder.STATUS_CONFIRMED) {
                    return fail(response, CODE_FAIL, "订单当前状态不能取消");
                }
                if (request.reasonId < 1) {
                    return fail(response, CODE_FAIL, "请选择取消原因");
                }
                cancel(order, null);
                order.cancelReasonId = request.reasonId;
                return ok(response);
            }
        });

        stub.register(GET_TRAIN_ORDERS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetTrainOrdersRequest request = parse(json, GetTrainOrdersRequest.class);
                GetTrainOrdersResponse response = new GetTrainOrdersResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.page <= 0 || request.pageSize <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                List<TrainData.TrainOrder> orders = new ArrayList<TrainData.TrainOrder>();
                for (TrainData.TrainOrder order : newestFirst(store.trainOrdersOf(user))) {
                    if ((isEmpty(request.Id) || order.orderId.equals(request.Id.trim()))
                            && (isEmpty(request.status)
                            || request.status.trim().equals(String.valueOf(trainStatus(order))))
                            && (isEmpty(request.payStatus)
                            || request.payStatus.trim().equals(trainPayStatus(order)))) {
                        orders.add(order);
                    }
                }
                response.items = new ArrayList<TrainOrderItemModel>();
                for (TrainData.TrainOrder order : page(orders, request.pageSize, request.page)) {
                    response.items.add(trainOrderModel(order));
                }
                response.pages = totalPages(orders.size(), request.pageSize);
                return ok(response);
            }
        });

        stub.register(CANCEL_TRAIN_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                com.selbevia.android.business.train.CancelOrderRequest request = parse(json,
                        com.selbevia.android.business.train.CancelOrderRequest.class);
                com.selbevia.android.business.train.CancelOrderResponse response =
                        new com.selbevia.android.business.train.CancelOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                TrainData.TrainOrder order = orderOf(store.trainOrdersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_UNPAID
                        && order.status != Store.Order.STATUS_WAITING_APPROVAL) {
                    return fail(response, CODE_FAIL, "订单当前状态不能取消");
                }
                cancel(order, null);
                return ok(response);
            }
        });

        stub.register(PART_REFUND, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                PartRefundRequest request = parse(json, PartRefundRequest.class);
                PartRefundResponse response = new PartRefundResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                TrainData.TrainOrder order = orderOf(store.trainOrdersOf(user), request.orderId);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                if (order.status != Store.Order.STATUS_PAID) {
                    return fail(response, CODE_FAIL, "订单未出票,不能退票");
                }
                if (request.passengerIds == null || request.passengerIds.isEmpty()) {
                    return fail(response, CODE_FAIL, "请选择退票乘客");
                }
                List<Store.OrderPassenger> passengers = new ArrayList<Store.OrderPassenger>();
                for (String id : request.passengerIds) {
                    Store.OrderPassenger passenger = trainPassenger(order, id);
                    if (passenger == null || passengers.contains(passenger)
                            || passenger.ticketStatus != Store.OrderPassenger.TICKET_VALID) {
                        return fail(response, CODE_FAIL, "退票乘客有误");
                    }
                    passengers.add(passenger);
                }
                for (Store.OrderPassenger passenger : passengers) {
                    passenger.ticketStatus = Store.OrderPassenger.TICKET_REFUNDED;
                }
                Store.OrderRefund refund = new Store.OrderRefund();
                refund.createTime = now();
                refund.passengers = names(passengers);
                if (order.refunds == null) {
                    order.refunds = new ArrayList<Store.OrderRefund>();
                }
                order.refunds.add(refund);
                return ok(response);
            }
        });

        stub.register(TAXI_ORDER_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                OrderListRequest request = parse(json, OrderListRequest.class);
                OrderListResponse response = new OrderListResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!TaxiEndpoints.signed(json, "order_pay_status", "page_index", "page_size",
                        "tp_customer_phone")) {
                    return fail(response, String.valueOf(TaxiEndpoints.CODE_BAD_SIG), "签名错误");
                }
                if (request.tpCustomerPhone == null || !request.tpCustomerPhone.equals(user.mobile)) {
                    return fail(response, CODE_FAIL, "手机号与账号不符");
                }
                if (request.pageIndex <= 0 || request.pageSize <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                List<TaxiData.TaxiOrder> orders = new ArrayList<TaxiData.TaxiOrder>();
                for (TaxiData.TaxiOrder order : store.taxiData().orders) {
                    if (user.mobile.equals(order.customerPhone) && (request.orderPayStatus == 0
                            || order.payStatus == TaxiData.PAY_WAITING)) {
                        orders.add(order);
                    }
                }
                Collections.sort(orders, new Comparator<TaxiData.TaxiOrder>() {
                    @Override
                    public int compare(TaxiData.TaxiOrder a, TaxiData.TaxiOrder b) {
                        int byTime = b.orderTime.compareTo(a.orderTime);
                        return byTime != 0 ? byTime : (b.orderId < a.orderId ? -1
                                : (b.orderId == a.orderId ? 0 : 1));
                    }
                });
                response.zcOrderListModel = new OrderListResponse.ZcOrderListModel();
                response.zcOrderListModel.items = new ArrayList<TaxiOrderModel>();
                for (TaxiData.TaxiOrder order : page(orders, request.pageSize, request.pageIndex)) {
                    response.zcOrderListModel.items.add(taxiOrderModel(order));
                }
                response.zcOrderListModel.pages = totalPages(orders.size(), request.pageSize);
                return ok(response);
            }
        });
    }

    // ---- flight orders ----

    /** The order with that id among the user's orders of one kind, or null. */
    private static <T extends Store.Order> T orderOf(List<T> orders, String orderId) {
        for (T order : orders) {
            if (order.orderId.equals(trim(orderId))) {
                return order;
            }
        }
        return null;
    }

    /** The app's code of the order: ticketed once paid, refunded once every ticket is. */
    static int flightStatus(Store.Order order) {
        switch (order.status) {
            case Store.Order.STATUS_WAITING_APPROVAL:
                return FLIGHT_WAITING_APPROVAL;
            case Store.Order.STATUS_UNPAID:
                return FLIGHT_UNPAID;
            case Store.Order.STATUS_REJECTED:
                return FLIGHT_REJECTED;
            case Store.Order.STATUS_CANCELLED:
                return FLIGHT_CANCELLED;
            default:
                return count(order, Store.OrderPassenger.TICKET_REFUNDED) == order.passengers.size()
                        ? FLIGHT_REFUNDED : FLIGHT_TICKETED;
        }
    }

    /** The text the app shows; "待支付" and "待审批" also decide its pay and cancel buttons. */
    static String flightStatusText(Store.Order order) {
        switch (flightStatus(order)) {
            case FLIGHT_WAITING_APPROVAL:
                return "待审批";
            case FLIGHT_UNPAID:
                return "待支付";
            case FLIGHT_REJECTED:
                return "已驳回";
            case FLIGHT_CANCELLED:
                return "已取消";
            case FLIGHT_REFUNDED:
                return "已退票";
            default:
                if (count(order, Store.OrderPassenger.TICKET_REFUNDED) > 0) {
                    return "部分退票";
                }
                return count(order, Store.OrderPassenger.TICKET_CHANGED) > 0 ? "已改签" : "已出票";
        }
    }

    private static FlightOrderModel flightOrderModel(Store store, Store.Order order) {
        int count = order.passengers.size();
        FlightOrderModel model = new FlightOrderModel();
        model.id = order.orderId;
        model.status = flightStatus(order);
        model.statusStr = flightStatusText(order);
        model.amount = (float) order.amount;
        model.timeADTK = order.timeADTK;
        model.payString = order.payString;
        model.paySerialId = order.paySerialId;
        model.orderSource = "APP";
        model.travelReasonCode = order.travelReason;
        model.createTime = netDate(order.createTime);
        model.cancelTime = order.cancelTime == null ? "" : netDate(order.cancelTime);
        double fares = 0;
        float serverFee = 0;
        model.flights = new ArrayList<OrderFlightModel>();
        for (Store.OrderLeg leg : order.legs) {
            model.flights.add(orderFlightModel(store, order, leg));
            fares += (leg.price + leg.tax + leg.serviceFee) * count;
            serverFee += leg.serviceFee * count;
        }
        model.checkAmount = order.boardingCheck ? store.boardingCheckFee() * count : 0;
        model.sendTicketFee = Float.valueOf(order.deliveryFee * order.legs.size());
        model.serverFee = Float.valueOf(serverFee);
        model.insuranceFee = (float) (order.amount - fares - model.checkAmount
                - model.sendTicketFee.floatValue());
        if (order.approvalCostID != 0) {
            model.approvalUserName = store.costCenter(order.approvalCostID).head;
            model.approvalStatus = order.approvalStatus;
            model.approvalTime = order.approvalTime == null ? null : netDate(order.approvalTime);
            model.rejectReason = order.rejectReason;
            model.approvalRemark = order.rejectRemark;
        } else {
            model.approvalStatus = -1;
        }
        Store.User booker = store.userByUid(order.uid);
        model.passengers = new ArrayList<FlightOrderPassengerModel>();
        for (int i = 0; i < count; i++) {
            Store.OrderPassenger passenger = order.passengers.get(i);
            FlightOrderPassengerModel item = new FlightOrderPassengerModel();
            item.id = passengerId(order, i);
            item.orderID = order.orderId;
            item.passengerName = passenger.name;
            item.cardTypeName = passenger.cardType;
            item.cardTypeNumber = passenger.cardNumber;
            item.costCenterID = passenger.costCenterID;
            Store.User colleague = store.userByUid(passenger.corpUID);
            item.approvalType = colleague == null ? booker.approvalType : colleague.approvalType;
            item.status = passenger.ticketStatus == Store.OrderPassenger.TICKET_REFUNDED
                    ? FLIGHT_REFUNDED : passenger.ticketStatus == Store.OrderPassenger.TICKET_CHANGED
                    ? FLIGHT_CHANGED : model.status;
            model.passengers.add(item);
        }
        model.contacts = new ArrayList<ContactModel>();
        for (Store.OrderContact contact : order.contacts) {
            ContactModel item = new ContactModel();
            item.userName = contact.name;
            item.mobilephone = contact.mobile;
            item.email = contact.email;
            model.contacts.add(item);
        }
        model.contactor = contactor(store, order);
        if (order.changes != null) {
            model.changes = new ArrayList<ChangeModel>();
            for (Store.OrderChange change : order.changes) {
                model.changes.add(changeModel(store, change));
            }
        }
        if (order.refunds != null) {
            model.refunds = new ArrayList<RefundModel>();
            for (Store.OrderRefund refund : order.refunds) {
                RefundModel item = new RefundModel();
                item.createDateStr = refund.createTime + ":00";
                item.refundItems = new ArrayList<RefundItem>();
                for (String name : refund.passengers) {
                    RefundItem person = new RefundItem();
                    person.PName = name;
                    item.refundItems.add(person);
                }
                item.PName = join(refund.passengers);
                item.refundStatusStr = "已退票";
                item.remark = refund.remark;
                model.refunds.add(item);
            }
        }
        return model;
    }

    private static OrderFlightModel orderFlightModel(Store store, Store.Order order,
            Store.OrderLeg leg) {
        Store.Schedule schedule = store.schedule(leg.flight);
        FlightEndpoints.PricedFare fare = fare(store, schedule, leg.date, leg.subClass);
        OrderFlightModel model = new OrderFlightModel();
        model.flight = leg.flight;
        model.airLineCode = leg.flight.substring(0, 2);
        model.flightClass = fare.cabin.base;
        model.subClass = leg.subClass;
        model.takeOffTime = leg.date + " " + schedule.takeOff;
        model.arriveTime = FlightEndpoints.addDays(leg.date, schedule.arriveDays) + " "
                + schedule.arrive;
        model.dPortName = store.airport(schedule.dPort).name;
        model.aPortName = store.airport(schedule.aPort).name;
        model.dCityName = FlightEndpoints.cityName(store, schedule.dPort);
        model.aCityName = FlightEndpoints.cityName(store, schedule.aPort);
        model.departAirportBuilding = schedule.dBuilding;
        model.arriveAirportBuilding = schedule.aBuilding;
        model.privceRate = fare.discount + "折";
        model.price = leg.price;
        model.tax = leg.tax;
        Store.FareRule rule = store.fareRule(leg.subClass);
        if (rule != null) {
            model.refund = FlightEndpoints.feeText(rule.hours, rule.refundBefore, rule.refundAfter,
                    leg.price, "退票", "退票费", "不得退票,仅退还机场建设费和燃油附加费");
            model.cDate = FlightEndpoints.feeText(rule.hours, rule.changeBefore, rule.changeAfter,
                    leg.price, "更改", "更改费", "不得更改");
            model.transfer = rule.transfer ? "可签转至其他航空公司,需补齐差价" : "不得签转";
        }
        Store.User booker = store.userByUid(order.uid);
        Store.Policy policy = booker == null ? null : store.policy(booker.policyID);
        if (policy != null && policy.flight != null) {
            model.rCofDays = policy.flight.preBookDays;
            model.rCofRate = (float) (policy.flight.maxDiscount * 10);
            if (!isEmpty(leg.priceReason)) {
                model.rCofPrice = lowestPrice(store, schedule, leg.date,
                        policy.flight.lowestPriceMinutes);
            }
        }
        model.rCofDaysCode = leg.preDaysReason;
        model.rCofPriceCode = leg.priceReason;
        model.rCofRateCode = leg.discountReason;
        return model;
    }

    /** The class of a flight on a date as the fares price it (seats left or not). */
    private static FlightEndpoints.PricedFare fare(Store store, Store.Schedule schedule,
            String date, String subClass) {
        for (Store.Fare fare : schedule.fares) {
            if (fare.subClass.equals(subClass)) {
                return new FlightEndpoints.PricedFare(schedule, date, fare, store.cabin(subClass));
            }
        }
        Store.Fare fare = new Store.Fare();
        fare.subClass = subClass;
        return new FlightEndpoints.PricedFare(schedule, date, fare, store.cabin(subClass));
    }

    /** The lowest fare of the route's flights taking off within minutes of the flight. */
    private static int lowestPrice(Store store, Store.Schedule flight, String date, int minutes) {
        int lowest = Integer.MAX_VALUE;
        long takeOff = FlightEndpoints.instant(date, flight.takeOff);
        for (Store.Schedule schedule : flight.route.flights) {
            long other = FlightEndpoints.instant(date, schedule.takeOff);
            if (!schedule.dPort.equals(flight.dPort) || !schedule.aPort.equals(flight.aPort)
                    || Math.abs(other - takeOff) > minutes * FlightEndpoints.MINUTE) {
                continue;
            }
            for (Store.Fare fare : schedule.fares) {
                if (fare.seats > 0 && !fare.webOnly) {
                    lowest = Math.min(lowest, new FlightEndpoints.PricedFare(schedule, date, fare,
                            store.cabin(fare.subClass)).price);
                }
            }
        }
        return lowest == Integer.MAX_VALUE ? 0 : lowest;
    }

    private static FlightDeliveryContactor contactor(Store store, Store.Order order) {
        FlightDeliveryContactor contactor = new FlightDeliveryContactor();
        contactor.deliverType = -1;
        if (order.deliveryTypeId == 0) {
            return contactor;
        }
        String otaType = store.airline(order.legs.get(0).flight.substring(0, 2)).otaType;
        for (Store.DeliveryType type : store.deliveryTypes(otaType)) {
            if (type.id == order.deliveryTypeId) {
                contactor.deliverType = "selfTake".equals(type.kind) ? 2 : 1;
            }
        }
        contactor.deliverAddress = order.deliveryAddress;
        if (!order.contacts.isEmpty()) {
            contactor.receiveName = order.contacts.get(0).name;
            contactor.receiveMobile = order.contacts.get(0).mobile;
        }
        return contactor;
    }

    private static ChangeModel changeModel(Store store, Store.OrderChange change) {
        Store.Schedule schedule = store.schedule(change.flight);
        ChangeModel model = new ChangeModel();
        model.createTime = netDate(change.createTime);
        model.changeStatus = 4;
        model.changeStatusStr = "已改签";
        model.passengerName = join(change.passengers);
        model.expDate = change.expDate;
        model.expTime = timeSlot(change.expTime);
        model.expAirline = change.expAirline;
        model.expClass = "Y".equals(change.expClass) ? "经济舱"
                : "CF".equals(change.expClass) ? "公务舱/头等舱" : "不限";
        model.note = change.note;
        model.spread = change.spread;
        model.changefee = change.fee;
        model.changeClass = store.cabin(change.subClass).base;
        model.changeSubClass = change.subClass;
        model.changedFltNo = change.flight;
        model.changedTimeStr = change.date + " " + schedule.takeOff;
        model.changeArrivalTimeStr = FlightEndpoints.addDays(change.date, schedule.arriveDays)
                + " " + schedule.arrive;
        model.changePortName = store.airport(schedule.dPort).name;
        model.changeArrPortName = store.airport(schedule.aPort).name;
        return model;
    }

    /** "08:00-12:00" for slot "3"; null for no wish ("" or "0"). */
    private static String timeSlot(String slot) {
        int index = isEmpty(slot) ? 0 : Integer.parseInt(slot);
        return index <= 0 ? null : TIME_SLOTS[index - 1];
    }

    /**
     * Moves the passengers' tickets of the first flight to the cheapest class of a flight of the
     * same cities on the asked date that fits the time slot, airline and class asked for (the
     * same class as now when no class is asked for), and records the change.
     */
    private static void change(Store store, Store.Order order, ChangeTicketRequest request)
            throws FlightEndpoints.InputException {
        if (request.passengers == null || request.passengers.isEmpty()) {
            throw new FlightEndpoints.InputException("请选择改签乘机人");
        }
        int[] ids = new int[request.passengers.size()];
        for (int i = 0; i < ids.length; i++) {
            PassengerAppleChangeModel asked = request.passengers.get(i);
            ids[i] = asked == null ? 0 : asked.passengerID;
        }
        List<Store.OrderPassenger> passengers = passengersOf(order, ids);
        String date = changeDate(request.expDate);
        if (!FlightEndpoints.isOnSaleDate(date)) {
            throw new FlightEndpoints.InputException("改签日期不在可售范围内");
        }
        String slot = trim(request.expTime);
        int slotIndex;
        try {
            slotIndex = isEmpty(slot) ? 0 : Integer.parseInt(slot);
        } catch (NumberFormatException e) {
            slotIndex = -1;
        }
        if (slotIndex < 0 || slotIndex > TIME_SLOTS.length) {
            throw new FlightEndpoints.InputException("期望时段错误");
        }
        String airline = trim(request.expAirline);
        String wantedClass = trim(request.expClass);
        if (!isEmpty(wantedClass) && !"Y".equals(wantedClass) && !"CF".equals(wantedClass)) {
            throw new FlightEndpoints.InputException("期望舱位错误");
        }
        Store.OrderLeg leg = order.legs.get(0);
        Store.Schedule current = store.schedule(leg.flight);
        String bases = isEmpty(wantedClass) ? store.cabin(leg.subClass).base : wantedClass;
        List<String> from = store.airportsOf(store.airport(current.dPort).cityCode);
        List<String> to = store.airportsOf(store.airport(current.aPort).cityCode);
        long saleEnds = System.currentTimeMillis()
                + FlightEndpoints.SALE_CLOSES_MINUTES * FlightEndpoints.MINUTE;
        FlightEndpoints.PricedFare best = null;
        for (Store.Schedule schedule : store.schedules(from, to)) {
            int minute = FlightEndpoints.minutesOf(schedule.takeOff);
            if ((!isEmpty(airline) && !schedule.flight.startsWith(airline))
                    || (slotIndex > 0 && minute / 240 != slotIndex - 1)
                    || FlightEndpoints.instant(date, schedule.takeOff) < saleEnds
                    || (schedule.flight.equals(leg.flight) && date.equals(leg.date))) {
                continue;
            }
            for (Store.Fare fare : schedule.fares) {
                Store.Cabin cabin = store.cabin(fare.subClass);
                if (fare.webOnly || fare.seats < passengers.size()
                        || !bases.contains(cabin.base)) {
                    continue;
                }
                FlightEndpoints.PricedFare priced = new FlightEndpoints.PricedFare(schedule, date,
                        fare, cabin);
                if (best == null || priced.price < best.price) {
                    best = priced;
                }
            }
        }
        if (best == null) {
            throw new FlightEndpoints.InputException("没有符合条件的航班,请更换日期或条件");
        }
        Store.FareRule rule = store.fareRule(leg.subClass);
        int percent = rule == null ? 0 : FlightEndpoints.instant(leg.date, current.takeOff)
                - System.currentTimeMillis() >= rule.hours * 60 * FlightEndpoints.MINUTE
                ? rule.changeBefore : rule.changeAfter;
        if (percent >= 100) {
            throw new FlightEndpoints.InputException(leg.subClass + "舱不得更改");
        }
        Store.OrderChange change = new Store.OrderChange();
        change.createTime = now();
        change.passengers = names(passengers);
        change.expDate = date;
        change.expTime = slot;
        change.expAirline = airline;
        change.expClass = wantedClass;
        change.note = trim(request.note);
        change.flight = best.schedule.flight;
        change.date = date;
        change.subClass = best.fare.subClass;
        change.spread = Math.max(0, best.price - leg.price);
        change.fee = (int) Math.round(leg.price * percent / 100.0);
        for (Store.OrderPassenger passenger : passengers) {
            passenger.ticketStatus = Store.OrderPassenger.TICKET_CHANGED;
        }
        if (order.changes == null) {
            order.changes = new ArrayList<Store.OrderChange>();
        }
        order.changes.add(change);
    }

    /** The app sends "yyyy-MM-dd", or "yyyy年MM月dd日" once a date was picked. */
    private static String changeDate(String text) throws FlightEndpoints.InputException {
        String value = trim(text);
        String[] patterns = {"yyyy-MM-dd", "yyyy年MM月dd日"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = format(pattern);
                format.setLenient(false);
                return format("yyyy-MM-dd").format(format.parse(value == null ? "" : value));
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new FlightEndpoints.InputException("改签日期格式错误");
    }

    /** Refund fee per ticket of the leg's class, as the fare rule charges it now. */
    private static int refundFee(Store store, Store.OrderLeg leg) {
        Store.FareRule rule = store.fareRule(leg.subClass);
        if (rule == null) {
            return 0;
        }
        long takeOff = FlightEndpoints.instant(leg.date, store.schedule(leg.flight).takeOff);
        int percent = takeOff - System.currentTimeMillis() >= rule.hours * 60 * FlightEndpoints.MINUTE
                ? rule.refundBefore : rule.refundAfter;
        return (int) Math.round(leg.price * Math.min(percent, 100) / 100.0);
    }

    /**
     * The order's passengers with those ids whose tickets are still valid or were changed; the
     * ids are {@link #passengerId}s.
     */
    private static List<Store.OrderPassenger> passengersOf(Store.Order order, int[] ids)
            throws FlightEndpoints.InputException {
        if (ids == null || ids.length == 0) {
            throw new FlightEndpoints.InputException("请选择乘机人");
        }
        List<Store.OrderPassenger> result = new ArrayList<Store.OrderPassenger>();
        for (int id : ids) {
            Store.OrderPassenger found = null;
            for (int i = 0; i < order.passengers.size(); i++) {
                if (passengerId(order, i) == id) {
                    found = order.passengers.get(i);
                }
            }
            if (found == null || result.contains(found)) {
                throw new FlightEndpoints.InputException("乘机人有误");
            }
            if (found.ticketStatus == Store.OrderPassenger.TICKET_REFUNDED) {
                throw new FlightEndpoints.InputException(found.name + "的机票已退");
            }
            result.add(found);
        }
        return result;
    }

    /** The order number times 100 plus the passenger's place (from 1). */
    static int passengerId(Store.Order order, int index) {
        return Integer.parseInt(order.orderId) * 100 + index + 1;
    }

    // ---- approvals ----

    /** Whether the user heads the cost centre (its head is the user's name). */
    private static boolean isHead(Store store, Store.User user, int costCenterId) {
        Store.CostCenter costCenter = store.costCenter(costCenterId);
        return costCenter != null && user.corpID == store.company().corpID
                && UserCentreEndpoints.personName(user).equals(costCenter.head);
    }

    private static ApprovalItemModel approvalItem(Store store, Store.Order order) {
        Store.OrderLeg leg = order.legs.get(0);
        Store.Schedule schedule = store.schedule(leg.flight);
        ApprovalItemModel model = new ApprovalItemModel();
        model.approvalID = Integer.parseInt(order.orderId);
        model.orderID = order.orderId;
        Store.User booker = store.userByUid(order.uid);
        model.applyUserName = booker == null ? null : UserCentreEndpoints.personName(booker);
        model.passengerNames = join(names(order.passengers));
        model.flightNo = leg.flight;
        model.dCityName = FlightEndpoints.cityName(store, schedule.dPort);
        model.aCityName = FlightEndpoints.cityName(store, schedule.aPort);
        model.takeOffTime = leg.date + " " + schedule.takeOff;
        model.amount = TrainEndpoints.priceText(order.amount);
        List<String> reasons = new ArrayList<String>();
        for (Store.OrderLeg each : order.legs) {
            for (String reason : new String[]{each.preDaysReason, each.priceReason,
                    each.discountReason}) {
                if (!isEmpty(reason)) {
                    reasons.add(reason);
                }
            }
        }
        model.violationReason = reasons.isEmpty() ? null : join(reasons);
        return model;
    }

    // ---- hotel orders ----

    static int hotelStatus(HotelData.HotelOrder order) {
        switch (order.status) {
            case Store.Order.STATUS_UNPAID:
                return HOTEL_HELD;
            case Store.Order.STATUS_PAID:
                return HOTEL_PAID;
            case HotelData.HotelOrder.STATUS_CONFIRMED:
                return HOTEL_CONFIRMED;
            case HotelData.HotelOrder.STATUS_CANCELLED:
                return HOTEL_CANCELLED;
            default:
                return HOTEL_HANDLING;
        }
    }

    private static HotelOrderModel hotelOrderModel(Store store, HotelData.HotelOrder order) {
        HotelOrderModel model = new HotelOrderModel();
        model.orderID = order.orderId;
        model.status = hotelStatus(order);
        model.amount = (float) order.amount;
        model.servicePrice = order.serviceFee * order.nights * order.roomNumber;
        model.hotelId = order.hotelId;
        model.hotelName = order.hotelName;
        HotelData.Hotel hotel = store.hotel(order.hotelId);
        model.hotelAddress = hotel == null ? null : hotel.address;
        model.roomTypeName = order.roomName;
        model.roomNumber = order.roomNumber;
        model.comeDate = order.comeDate;
        model.leaveDate = order.leaveDate;
        model.orderDate = order.createTime;
        model.arrivedAt = order.arriveTime == null ? null : order.comeDate + " " + order.arriveTime;
        model.contactName = order.contactName;
        model.contactMobile = order.contactMobile;
        model.guests = new ArrayList<HotelOrderGuest>();
        for (HotelData.HotelGuest guest : order.guests) {
            HotelOrderGuest item = new HotelOrderGuest();
            item.userName = guest.name;
            Store.CostCenter costCenter = store.costCenter(guest.costCenterId);
            item.costCenter = costCenter == null ? null : costCenter.name;
            model.guests.add(item);
        }
        model.reasonCode = order.reasonCode;
        model.canPay = order.status == Store.Order.STATUS_UNPAID;
        model.canCancel = order.status == Store.Order.STATUS_UNPAID
                || order.status == HotelData.HotelOrder.STATUS_CONFIRMED;
        model.payString = order.payString;
        model.paySerialId = order.paySerialId;
        return model;
    }

    // ---- train orders ----

    static int trainStatus(TrainData.TrainOrder order) {
        switch (order.status) {
            case Store.Order.STATUS_WAITING_APPROVAL:
                return TRAIN_WAITING_APPROVAL;
            case Store.Order.STATUS_UNPAID:
                return TRAIN_UNPAID;
            case Store.Order.STATUS_CANCELLED:
                return TRAIN_CANCELLED;
            default:
                return count(order, Store.OrderPassenger.TICKET_REFUNDED) == order.passengers.size()
                        ? TRAIN_REFUNDED : TRAIN_ISSUED;
        }
    }

    /** "1" once paid, else "0". */
    private static String trainPayStatus(TrainData.TrainOrder order) {
        return order.status == Store.Order.STATUS_PAID ? "1" : "0";
    }

    private static TrainOrderItemModel trainOrderModel(TrainData.TrainOrder order) {
        TrainOrderItemModel model = new TrainOrderItemModel();
        model.Id = order.orderId;
        model.trainProvider = 1;
        model.status = trainStatus(order);
        model.payStatus = trainPayStatus(order);
        model.paySerialId = order.paySerialId;
        model.payString = order.payString;
        model.amount = TrainEndpoints.priceText(order.amount);
        model.corpServiceFee = String.valueOf(order.corpServiceFee);
        model.serverFee = order.serviceFee;
        model.expensesType = order.feeType;
        if (!order.contacts.isEmpty()) {
            model.contactName = order.contacts.get(0).name;
            model.contactMobile = order.contacts.get(0).mobile;
        }
        model.createTime = netDate(order.createTime);
        model.passengers = new ArrayList<TrainOrderPassengerModel>();
        int car = Integer.parseInt(order.orderId) % 8 + 1;
        for (int i = 0; i < order.passengers.size(); i++) {
            Store.OrderPassenger passenger = order.passengers.get(i);
            TrainOrderPassengerModel item = new TrainOrderPassengerModel();
            item.passengerId = String.valueOf(i + 1);
            item.name = passenger.name;
            item.cardType = passenger.cardType;
            item.cardNumber = passenger.cardNumber;
            item.seatNo = String.format(Locale.US, "%02d车%03d号", car, i + 1);
            item.status = passenger.ticketStatus == Store.OrderPassenger.TICKET_REFUNDED
                    ? TRAIN_TICKET_REFUNDED : 0;
            model.passengers.add(item);
        }
        TrainOrderTicketModel ticket = new TrainOrderTicketModel();
        ticket.trainNumber = order.trainNumber;
        ticket.orgSeatName = order.seatName;
        ticket.ticketQuatity = order.passengers.size();
        ticket.ticketOrgUnitPrice = (float) order.price;
        ticket.fromStation = order.fromStation;
        ticket.toStation = order.toStation;
        ticket.departDate = netDate(order.departDate + " 12:00");
        ticket.departTime = order.departTime;
        ticket.arriveDate = netDate(order.arriveDate + " 12:00");
        ticket.arriveTime = order.arriveTime;
        ticket.rcCode = order.reasonCode;
        model.tickets = new ArrayList<TrainOrderTicketModel>();
        model.tickets.add(ticket);
        return model;
    }

    /** The passenger with that id ({@link #trainOrderModel}'s passengerId), or null. */
    private static Store.OrderPassenger trainPassenger(TrainData.TrainOrder order, String id) {
        try {
            int index = Integer.parseInt(trim(id)) - 1;
            return index >= 0 && index < order.passengers.size() ? order.passengers.get(index) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- taxi orders ----

    private static TaxiOrderModel taxiOrderModel(TaxiData.TaxiOrder order) {
        TaxiOrderModel model = new TaxiOrderModel();
        model.orderId = order.orderId;
        model.tpOrderId = order.tpOrderId;
        model.orderProvider = order.orderProvider;
        model.status = order.status;
        model.payStatus = order.payStatus;
        model.departureTime = order.departureTime;
        model.startAddr = order.startAddr;
        model.destAddr = order.destAddr;
        model.passengerName = order.passengerName;
        model.passengerPhone = order.passengerPhone;
        model.price = order.status == TaxiData.STATUS_FINISHED ? order.fare : order.estimate;
        model.paySerialId = order.paySerialId;
        model.alipayUrl = order.alipayUrl;
        return model;
    }

    // ---- helpers ----

    private static void cancel(Store.Order order, String reason) {
        order.status = Store.Order.STATUS_CANCELLED;
        order.cancelTime = now();
        order.cancelReason = trim(reason);
    }

    private static int count(Store.Order order, int ticketStatus) {
        int count = 0;
        for (Store.OrderPassenger passenger : order.passengers) {
            if (passenger.ticketStatus == ticketStatus) {
                count++;
            }
        }
        return count;
    }

    private static List<String> names(List<Store.OrderPassenger> passengers) {
        List<String> names = new ArrayList<String>();
        for (Store.OrderPassenger passenger : passengers) {
            names.add(passenger.name);
        }
        return names;
    }

    private static String join(List<String> texts) {
        StringBuilder text = new StringBuilder();
        for (String each : texts) {
            if (text.length() > 0) {
                text.append('、');
            }
            text.append(each);
        }
        return text.toString();
    }

    /** The orders, newest first (by creation time, then by higher id); a new list. */
    private static <T extends Store.Order> List<T> newestFirst(List<T> orders) {
        List<T> result = new ArrayList<T>(orders);
        Collections.sort(result, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int byTime = b.createTime.compareTo(a.createTime);
                return byTime != 0 ? byTime : b.orderId.compareTo(a.orderId);
            }
        });
        return result;
    }

    /** The present Beijing time, yyyy-MM-dd HH:mm. */
    private static String now() {
        return FlightEndpoints.dateTime(System.currentTimeMillis());
    }

    /** A Beijing "yyyy-MM-dd HH:mm" time as the backend writes instants: "/Date(millis)/". */
    static String netDate(String dateTime) {
        try {
            return "/Date(" + format("yyyy-MM-dd HH:mm").parse(dateTime).getTime() + ")/";
        } catch (ParseException e) {
            throw new IllegalStateException("bad stored time " + dateTime, e);
        }
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
