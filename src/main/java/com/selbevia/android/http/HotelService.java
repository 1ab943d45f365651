package com.selbevia.android.http;

import com.selbevia.android.business.hotel.GetCommentListResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 目前位置 /hotel_1_2/{ApiFunctionName}/api/
 */

public interface HotelService {

    //搜索符合条件的酒店 /hotel_1_2/SearchHotels/api/
    static final String SEARCH_HOTEL = "hotel_1_2/SearchHotels/api/";
    //获取酒店详情
    static final String GRT_HOTEL_DETAIL = "hotel_1_2/GetHotelDetail/api/";
    //查询酒店所在地以及附近的酒店的房价信息
    static final String SEARCH_HOTEL_ROOMS = "hotel_1_2/SearchHotelRooms/api/";
    //获取酒店图库
    static final String GET_HOTEL_IMAGE_LIST = "hotel_1_2/GetHotelImageList/api/";
    //查询待审核订单
    static final String GET_PADDING_ORDERS = "hotel_1_2/GetPendingOrders/api/";
    //查询某段时间内的订单
    static final String GET_HOTEL_ORDERS = "hotel_1_2/GetOrders/api/";
    //取消酒店订单
    static final String CANCEL_ORDER = "hotel_1_2/CancelOrder/api/";
    //通过该接口获取每个门店的担保政策。
    static final String GET_GUARANTEE_POLICY = "hotel_1_2/GetGuaranteePolicy/api/";
    //提交酒店订单
    static final String SUBMIT_ORDER = "hotel_1_2/SubmitOrder/api/";
    //返回美定无卡预付所支持银行
    static final String GET_BANKS_POLICY = "hotel_1_2/GeteLongCooperativeBanks/api/";
    //校验信用卡
    static final String VALI_DATE_CREDIT_CARD = "hotel_1_2/ValidateCreditCard/api/";
    //获取评论列表
    static final String GET_COMMENT_LIST = "hotel_1_2/GetCommentList/api/";


    //酒店列表
    @FormUrlEncoded
    @POST(SEARCH_HOTEL)
    Call<String> getHotelList(@Field("Json")String json);

    //酒店详情
    @FormUrlEncoded
    @POST(GRT_HOTEL_DETAIL)
    Call<String> getHotelDetail(@Field("Json")String json);

    //查找房型
    @FormUrlEncoded
    @POST(SEARCH_HOTEL_ROOMS)
    Call<String> getHotelRooms(@Field("Json")String json);

    //获取酒店图库
    @FormUrlEncoded
    @POST(GET_HOTEL_IMAGE_LIST)
    Call<String> getHotelImageList(@Field("Json")String json);

    //查询待审核订单
    @FormUrlEncoded
    @POST(GET_PADDING_ORDERS)
    Call<String> getHotelPendingOrders(@Field("Json")String json);

    //查询某段时间内的订单
    @FormUrlEncoded
    @POST(GET_HOTEL_ORDERS)
    Call<String> getHotelOrders(@Field("Json")String json);

    //取消酒店订单
    @FormUrlEncoded
    @POST(CANCEL_ORDER)
    Call<String> cancelHotelOrder(@Field("Json")String json);

    //通过该接口获取每个门店的担保政策。
    @FormUrlEncoded
    @POST(GET_GUARANTEE_POLICY)
    Call<String> getGuaranteePolicy(@Field("Json")String json);

    //提交酒店订单
    @FormUrlEncoded
    @POST(SUBMIT_ORDER)
    Call<String> submitOrder(@Field("Json")String json);

    //返回美定无卡预付所支持银行
    @FormUrlEncoded
    @POST(GET_BANKS_POLICY)
    Call<String> getBanks(@Field("Json")String json);

    //校验信用卡
    @FormUrlEncoded
    @POST(VALI_DATE_CREDIT_CARD)
    Call<String> validateCard(@Field("Json")String json);

    //根据酒店id获取指定页数的评论信息
    @FormUrlEncoded
    @POST(GET_COMMENT_LIST)
    Call<String> getCommentList(@Field("Json")String json);
}
