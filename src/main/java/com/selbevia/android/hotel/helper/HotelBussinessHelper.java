/*
 * Gives the hotel screens one static entry point for each hotel request. Each method creates a
 * fresh HotelAPI and passes the request and the ResponseCallback straight to the HotelAPI method
 * of the same name. No state is kept between calls, so the methods need no setup and can be called
 * in any order. Results and errors arrive only through the callback that is passed in.
 */
package com.selbevia.android.hotel.helper;

import com.selbevia.android.business.hotel.CancelHotelOrderRequest;
import com.selbevia.android.business.hotel.CancelHotelOrderResponse;
import com.selbevia.android.business.hotel.GetCommentListRequest;
import com.selbevia.android.business.hotel.GetCommentListResponse;
import com.selbevia.android.business.hotel.GetGuaranteePolicyRequest;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.business.hotel.GetHotelDetailRequest;
import com.selbevia.android.business.hotel.GetHotelDetailResponse;
import com.selbevia.android.business.hotel.GetHotelImageListRequest;
import com.selbevia.android.business.hotel.GetHotelImageListResponse;
import com.selbevia.android.business.hotel.GetHotelOrdersRequest;
import com.selbevia.android.business.hotel.GetHotelOrdersResponse;
import com.selbevia.android.business.hotel.GetHotelPendingOrdersRequest;
import com.selbevia.android.business.hotel.GetHotelPendingOrdersResponse;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksRequest;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksResponse;
import com.selbevia.android.business.hotel.HotelListSearchRequest;
import com.selbevia.android.business.hotel.HotelListSearchResponse;
import com.selbevia.android.business.hotel.HotelRoomSearchRequest;
import com.selbevia.android.business.hotel.HotelRoomSearchResponse;
import com.selbevia.android.business.hotel.SubmitHotelOrderRequest;
import com.selbevia.android.business.hotel.SubmitHotelOrderResponse;
import com.selbevia.android.business.hotel.ValidateCreditCardRequest;
import com.selbevia.android.business.hotel.ValidateCreditCardResponse;
import com.selbevia.android.http.HotelAPI;
import com.selbevia.android.http.ResponseCallback;

public class HotelBussinessHelper {


    /**
     * callbeak is simply the response callback; the same spelling appears in several methods
     * below.
     */
    public static void cancelHotelOrder(CancelHotelOrderRequest cancelHotelOrderRequest, ResponseCallback<CancelHotelOrderResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.cancelHotelOrder(cancelHotelOrderRequest, callbeak);
    }

    /**
     * Fetches the guarantee policy for the given request and delivers a GetGuaranteePolicyResponse
     * to the callback.
     */
    public static void getGuaranteePolicy(GetGuaranteePolicyRequest getGuaranteePolicyRequest, ResponseCallback<GetGuaranteePolicyResponse> callback) {
        HotelAPI api = new HotelAPI();
        api.getGuaranteePolicy(getGuaranteePolicyRequest, callback);
    }

    public static void getHotelDetail(GetHotelDetailRequest getHotelDetailRequest, ResponseCallback<GetHotelDetailResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.getHotelDetail(getHotelDetailRequest, callbeak);
    }

    public static void getHotelImageList(GetHotelImageListRequest getHotelImageListRequest, ResponseCallback<GetHotelImageListResponse> callback) {
        HotelAPI api = new HotelAPI();
        api.getHotelImageList(getHotelImageListRequest, callback);
    }

    public static void getHotelOrders(GetHotelOrdersRequest getHotelOrdersRequest, ResponseCallback<GetHotelOrdersResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.getHotelOrders(getHotelOrdersRequest, callbeak);
    }

    /**
     * The parameter named getHotelGuaranteeRequest is a GetHotelPendingOrdersRequest and is
     * forwarded unchanged.
     */
    public static void getHotelPendingOrders(GetHotelPendingOrdersRequest getHotelGuaranteeRequest, ResponseCallback<GetHotelPendingOrdersResponse> callback) {
        HotelAPI api = new HotelAPI();
        api.getHotelPendingOrders(getHotelGuaranteeRequest, callback);
    }

    /**
     * The parameter name HotelListSearchRequest matches its type name, but inside the method it
     * refers to the parameter.
     */
    public static void getHotelList(HotelListSearchRequest HotelListSearchRequest, ResponseCallback<HotelListSearchResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.getHotelList(HotelListSearchRequest, callbeak);
    }

    public static void getHotelRoom(HotelRoomSearchRequest hotelRoomSearchRequest, ResponseCallback<HotelRoomSearchResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.getHotelRoom(hotelRoomSearchRequest, callbeak);

    }

    /**
     * Forwards the order submission and returns straight away. Any outcome arrives through
     * callbeak.
     */
    public static void submitOrder(SubmitHotelOrderRequest submitHotelOrderRequest, ResponseCallback<SubmitHotelOrderResponse> callbeak) {
        HotelAPI api = new HotelAPI();
        api.submitOrder(submitHotelOrderRequest, callbeak);
    }

    /**
     * The parameter named callbeak is the bank request, and callPay is the callback that receives
     * the GeteLongCooperativeBanksResponse.
     */
    public static void getBanks(GeteLongCooperativeBanksRequest callbeak, ResponseCallback<GeteLongCooperativeBanksResponse> callPay) {
        HotelAPI api = new HotelAPI();
        api.getBanks(callbeak, callPay);

    }

    /**
     * Forwards the card validation request as given. This method does no checking of its own.
     */
    public static void validateCard(ValidateCreditCardRequest validateCard, ResponseCallback<ValidateCreditCardResponse> callback) {
        HotelAPI api = new HotelAPI();
        api.validateCard(validateCard, callback);
    }

    /**
     * Fetches the comment list and delivers a GetCommentListResponse to the callback, in the same
     * way as the other methods.
     */
    public static void getCommentList(GetCommentListRequest request, ResponseCallback<GetCommentListResponse> callback) {
        HotelAPI api = new HotelAPI();
        api.getCommentList(request, callback);
    }
}
