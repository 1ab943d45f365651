/*
 * Declares the train endpoints for Retrofit. Each method is a form-url-encoded POST whose only
 * field, Json, carries a request already serialized by TrainAPI. Each returns Call<String>, which
 * leaves the raw reply text for the caller to parse. The path constants are relative and are
 * resolved against the base URL of the Retrofit instance that creates the service.
 */
package com.selbevia.android.http;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TrainService {
    String API_TRAIN_GETORDERS = "train_1_1/GetOrders/api";

    String API_TRAIN_PARTREFUND = "train_1_1/PartRefund/api";

    String API_Train_SEARCH = "train_1_1/SearchCheci/api";

    String API_Train_ADDNEWORDER = "train_1_1/AddNewOrder/api";

    String API_TRAIN_CANCELORDER = "train_1_1/CancelOrder/api";

    String API_TRAIN_NOTRAVELORDER = "train_1_1/GetNotTravelOrders/api";

    String API_TRAIN_SEARCH_REMAINING_TICKETS = "train_1_1/SearchRemainingTickets/api";

    String API_TRAIN_GET_TRAIN_LIST = "train_1_1/GetTrainList/api";

    /**
     * 车次推荐
     */
    @FormUrlEncoded
    @POST(TrainService.API_Train_SEARCH)
    Call<String> searchCheci(@Field("Json") String json);

    /**
     * 火车票下单
     */
    @FormUrlEncoded
    @POST(TrainService.API_Train_ADDNEWORDER)
    Call<String> submitOrder(@Field("Json") String json);

    /**
     * 火车票订单取消
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_CANCELORDER)
    Call<String> cancelOrder(@Field("Json") String json);

    /**
     * 处于退票、改签的火车票订单获取
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_NOTRAVELORDER)
    Call<String> queryNotTravelOrders(@Field("Json") String json);

    /**
     * 火车票订单获取
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_GETORDERS)
    Call<String> queryTrainlOrders(@Field("Json") String json);

    /**
     * 提交一个部分退款申请
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_PARTREFUND)
    Call<String> submitPartRefund(@Field("Json") String json);

    /**
     * 列车余票刷新
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_SEARCH_REMAINING_TICKETS)
    Call<String> queryTrainRemainingTickets(@Field("Json") String json);

    /**
     * 获取列车列表
     */
    @FormUrlEncoded
    @POST(TrainService.API_TRAIN_GET_TRAIN_LIST)
    Call<String> queryTrainList(@Field("Json") String json);
}
