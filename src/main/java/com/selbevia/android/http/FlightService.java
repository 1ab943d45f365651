/*
 * Declares flight endpoints for a Retrofit client as path constants and matching POST methods.
 * Every method takes the request already serialized to a JSON string and sends it form-encoded
 * under the single field Json. It returns an unexecuted Call whose body comes back as a raw String
 * for the caller to parse. The paths carry a version segment such as flight_1_1 or flight_1_3, so
 * one operation can exist under several versions, and each method's annotation decides which one
 * is hit.
 */
package com.selbevia.android.http;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FlightService {
    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL the client
     * was built with rather than from the host root.
     */
    static final String API_FLIGHT_URL_PAY = "flight_1_1/GetUrlForPay/api/"; // 出票
    static final String API_FLIGHT_SEARCH = "flight_1_1/GetNormalFlights/api/"; // 搜索
    static final String API_FLIGHT_CRAFT_TYPE = "flight_1_1/GetCraftType/api/"; // 获取机型库
    static final String API_FLIGHT_CABIN = "flight_1_1/GetCabin/api/"; // 获取舱位
    /**
     * Same path as API_FLIGHT_DELIVERY_TYPES_ADDRESS, so getDeliveryTypes and
     * getDeliveryTypesAddress reach one endpoint and differ only in the Json they send.
     */
    static final String API_FLIGHT_DELIVERY_TYPES = "flight_1_1/GetDeliveryTypes/api/";// 获取取票列表ACK
    static final String API_FLIGHT_DELIVERY_TYPES_ADDRESS = "flight_1_1/GetDeliveryTypes/api/";// 获取派送列表
    static final String API_FLIGHT_SAVE_MEMBER_DELIVER = "flight_1_1/SaveMemberDeliver/api/";// 还回联系人ACK
    static final String API_FLIGHT_SAVE_ONLINE_ORDER = "flight_1_1/SaveMemberDeliver/api/";// 预定提交
    static final String API_FLIGHT_NEW_SAVE = "flight_1_2/NewSaveOnlineOrder1_2/api/";// 预定提交
    static final String API_FLIGHT_REJECT_REASON = "flight_1_1/GetRejectReason/api/";// 获取拒单原因ACK
    static final String API_FLIGHT_CANCEL_ORDER = "flight_1_1/CancelOrder/api/";// 获取取消订单
    static final String API_FLIGHT_ORDER = "flight_1_1/GetOrder/api/";// 获取订单
    static final String API_FLIGHT_ORDER_LIST = "flight_1_2/GetOrderList1_2/api/";// 获取订单列表
    static final String API_FLIGHT_ORDER_LIST3 = "flight_1_3/GetOrderList/api/";// 获取订单列表
    static final String API_FLIGHT_SAVE_APPLY_REFUND = "flight_1_1/SaveApplyRefund/api/";// 申请退票
    static final String API_FLIGHT_APPROVAL_OPERATE = "flight_1_1/ApprovalOperate/api/";// 审核
    static final String API_FLIGHT_APPROVAL_SEARCH = "flight_1_1/ApprovalSearch/api/";// 获取需要审批的列表
    static final String API_FLIGHT_STOP_INFO = "flight_1_2/GetStopInfo/api/";// 经停信息
    static final String API_FLIGHT_API_MAIL_CONFIG = "flight_1_1/GetAPIMailConfig/api/";// 保价
    static final String API_FLIGHT_API_INSURANCE_CONFIG = "flight_1_1/GetAPIInsuranceConfig/api/";// 保险
    /**
     * getInsuranceConfig binds to this flight_1_3 path, not to the flight_1_1 insurance path above
     * it.
     */
    static final String API_FLIGHT_INSURANCE_CONFIG = "flight_1_3/GetAPIInsuranceConfig/api/";// 保险
    static final String API_FLIGHT_API_CHANGE_RULE = "flight_1_3/GetAPIChangeRule/api/";// 改签
    static final String API_FLIGHT_API_STOP_INFO = "flight_1_1/GetAPIStopInfo/api/";// 经停
    static final String API_FLIGHT_CHANGE_TICKET = "flight_1_2/ApplyChange/api/";// 改签
    static final String API_FLIGHT_DYNAMIC = "flight_1_3/GetVarFlight/api/";// 动态
    static final String API_FLIGHT_MORE_LIST = "flight_1_3/GetMoreFlightList/api/";// 聚合
    static final String API_FLIGHT_SELL_PRICE_TICKET = "flight_1_3/CanSellPriceTicket/api/";// 特殊编码
    @POST(API_FLIGHT_SEARCH)
    @FormUrlEncoded
    Call<String> searchFlighs(@Field("Json") String json);

    @POST(API_FLIGHT_DELIVERY_TYPES)
    @FormUrlEncoded
    Call<String> getDeliveryTypes(@Field("Json") String json);

    @POST(API_FLIGHT_DELIVERY_TYPES_ADDRESS)
    @FormUrlEncoded
    Call<String> getDeliveryTypesAddress(@Field("Json") String json);

    @POST(API_FLIGHT_SAVE_MEMBER_DELIVER)
    @FormUrlEncoded
    Call<String> getContact(@Field("Json") String json);

    @POST(API_FLIGHT_SAVE_ONLINE_ORDER)
    @FormUrlEncoded
    Call<String> saveOnlineOrder(@Field("Json") String json);

    @POST(API_FLIGHT_NEW_SAVE)
    @FormUrlEncoded
    Call<String> saveFlightOrder(@Field("Json") String json);


    @POST(API_FLIGHT_REJECT_REASON)
    @FormUrlEncoded
    Call<String> getRejectReason(@Field("Json") String json);


    @POST(API_FLIGHT_CANCEL_ORDER)
    @FormUrlEncoded
    Call<String> cancelOrder(@Field("Json") String json);

    /**
     * Lists orders through the flight_1_2 GetOrderList1_2 path, not through the flight_1_3 list
     * constant.
     */
    @POST(API_FLIGHT_ORDER_LIST)
    @FormUrlEncoded
    Call<String> getFlightOrderList(@Field("Json") String json);


    @POST(API_FLIGHT_APPROVAL_OPERATE)
    @FormUrlEncoded
    Call<String> approvalOperate(@Field("Json") String json);

    @POST(API_FLIGHT_APPROVAL_SEARCH)
    @FormUrlEncoded
    Call<String> approvalSearch(@Field("Json") String json);

    @POST(API_FLIGHT_SAVE_APPLY_REFUND)
    @FormUrlEncoded
    Call<String> saveApplyRefund(@Field("Json") String json);


    /**
     * Stop info is fetched from flight_1_2/GetStopInfo, which is a different endpoint from the
     * flight_1_1 GetAPIStopInfo constant.
     */
    @POST(API_FLIGHT_STOP_INFO)
    @FormUrlEncoded
    Call<String> getStopInfo(@Field("Json") String json);

    // 获取保险
    @POST(API_FLIGHT_INSURANCE_CONFIG)
    @FormUrlEncoded
    Call<String> getInsuranceConfig(@Field("Json") String json);

    // 获取改签
    @POST(API_FLIGHT_API_CHANGE_RULE)
    @FormUrlEncoded
    Call<String> getAPIChangeRule(@Field("Json") String json);

    // 申请改签
    @POST(API_FLIGHT_CHANGE_TICKET)
    @FormUrlEncoded
    Call<String> changeTicket(@Field("Json") String json);
    // 动态
    @POST(API_FLIGHT_DYNAMIC)
    @FormUrlEncoded
    Call<String> flightDynamic(@Field("Json") String json);

    /**
     * As with every method here, the returned Call does nothing until the caller runs execute or
     * enqueue, and a Call can run only once.
     */
    @POST(API_FLIGHT_SELL_PRICE_TICKET)
    @FormUrlEncoded
    Call<String> canSellPriceTicket(@Field("Json") String json);

}
