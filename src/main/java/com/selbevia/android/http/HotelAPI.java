/*
 * Wraps the hotel Retrofit endpoints in asynchronous methods that turn typed request objects into
 * typed responses. Each method serializes its request with the shared Gson instance, hands the
 * JSON to the matching HotelService call and enqueues it, so it returns before any network work
 * finishes. RetrofitClient.fromJson parses the reply into the method's response class. The
 * caller's ResponseCallback then gets onSuccess when the parsed result is "0", or otherwise
 * onFailure with code -1 and either the server's errorMsg or a fixed retry message. All twelve
 * methods follow this pattern and differ only in endpoint, types and how much they print.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class HotelAPI {
    /**
     * Each HotelAPI instance builds its own service at construction through a new RetrofitClient,
     * and every method here routes through this one field.
     */
    private HotelService mHotelService = new RetrofitClient().getHotelService();

    private Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * 搜索酒店
     */
    public void getHotelList(HotelListSearchRequest request, final ResponseCallback<HotelListSearchResponse> callback) {
        // Gson skips null fields by default and this builder does not enable serializeNulls, so
        // unset request fields are left out of the payload rather than sent as null.
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // A fresh Call is created on every invocation because a Retrofit Call can be enqueued only
        // once; enqueue returns immediately and the callbacks below run later.
        Call<String> call = mHotelService.getHotelList(json);
        call.enqueue(new retrofit.Callback<String>() {
            // Runs for any HTTP reply, including 4xx and 5xx statuses, so reaching here does not
            // mean the request succeeded.
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                // On a non-2xx status body() is null, and fromJson returns null for a null or
                // empty string, and RetrofitClient.fromJson gives null for malformed JSON too. In
                // either case the caller gets onFailure.
                HotelListSearchResponse response1 = RetrofitClient.fromJson(mGson, response.body(), HotelListSearchResponse.class);

                // Success is decided only by the parsed result string. "0".equals is used so a
                // missing result (null) falls into the else branch instead of throwing. For
                // example, result "2" with errorMsg "no rooms" yields onFailure(-1, "no rooms").
                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    // Reached when the body could not be turned into a response object, so an HTTP
                    // error or bad JSON is reported with the same message as a network timeout.
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            // Called when no HTTP reply arrives at all, such as no connection or a timeout; the
            // Throwable is dropped and only -1 and the fixed message reach the caller.
            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });


    }

    /**
     * 获取酒店详情
     */
    public void getHotelDetail(GetHotelDetailRequest request, final ResponseCallback<GetHotelDetailResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // Posts to hotel_1_2/GetHotelDetail/api/ through HotelService.getHotelDetail.
        Call<String> call = mHotelService.getHotelDetail(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                // A null body from a non-2xx reply parses to null here as well, so the caller sees
                // the retry message rather than the HTTP status.
                GetHotelDetailResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetHotelDetailResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        // errorMsg is passed through unchecked, so if the server omits it the
                        // caller receives onFailure(-1, null).
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            // The cause in t is discarded, so the caller cannot tell a timeout from any other
            // transport error.
            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 查找房型
     */
    public void getHotelRoom(HotelRoomSearchRequest request, final ResponseCallback<HotelRoomSearchResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // Posts to hotel_1_2/SearchHotelRooms/api/ through HotelService.getHotelRooms.
        Call<String> call = mHotelService.getHotelRooms(json);
        // The anonymous callback captures the callback parameter, which is why that parameter is
        // declared final.
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                HotelRoomSearchResponse response1 = RetrofitClient.fromJson(mGson, response.body(), HotelRoomSearchResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(-1, "连接超时,请重试");
            }
        });


    }

    /**
     * 获取酒店图库
     */
    public void getHotelImageList(GetHotelImageListRequest request, final ResponseCallback<GetHotelImageListResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        Call<String> call = mHotelService.getHotelImageList(json);
        // An empty gallery still counts as success whenever result is "0"; nothing here inspects
        // the list contents.
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                GetHotelImageListResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetHotelImageListResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 查询待审核订单
     */
    public void getHotelPendingOrders(GetHotelPendingOrdersRequest request, final ResponseCallback<GetHotelPendingOrdersResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        Call<String> call = mHotelService.getHotelPendingOrders(json);
        // enqueue rather than execute keeps the caller's thread free, and the result is available
        // only inside the callback.
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                GetHotelPendingOrdersResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetHotelPendingOrdersResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 查询酒店订单
     */
    public void getHotelOrders(GetHotelOrdersRequest request, final ResponseCallback<GetHotelOrdersResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // Posts to hotel_1_2/GetOrders/api/; any filtering comes entirely from the serialized
        // request, and nothing is added here.
        Call<String> call = mHotelService.getHotelOrders(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                GetHotelOrdersResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetHotelOrdersResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 取消酒店订单
     */
    public void cancelHotelOrder(CancelHotelOrderRequest request, final ResponseCallback<CancelHotelOrderResponse> callback) {
        // The CancelHotelOrderRequest is serialized exactly as given, and no field is validated
        // before sending.
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // The outcome of the cancel is known only from the parsed reply. A lost or unparseable
        // reply gives the retry message, which does not say whether the server applied the
        // cancellation.
        Call<String> call = mHotelService.cancelHotelOrder(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                CancelHotelOrderResponse response1 = RetrofitClient.fromJson(mGson, response.body(), CancelHotelOrderResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 通过该接口获取每个门店的担保政策.
     */
    public void getGuaranteePolicy(GetGuaranteePolicyRequest request, final ResponseCallback<GetGuaranteePolicyResponse> callback) {
        // Nothing is cached, so each policy lookup is a separate network round trip.
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        Call<String> call = mHotelService.getGuaranteePolicy(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                GetGuaranteePolicyResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetGuaranteePolicyResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 提交酒店订单
     */
    public void submitOrder(SubmitHotelOrderRequest request, final ResponseCallback<SubmitHotelOrderResponse> callback) {
        String json = mGson.toJson(request);

        // Only the character count is printed; for example, a 1532-character payload logs
        // "request--->1532 chars". The order JSON itself therefore does not go to standard output,
        // though the response on the next print is still logged in full.
        System.out.println( "request--->" + json.length() + " chars");

        Call<String> call = mHotelService.submitOrder(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                SubmitHotelOrderResponse response1 = RetrofitClient.fromJson(mGson, response.body(), SubmitHotelOrderResponse.class);

                // The caller gets the parsed SubmitHotelOrderResponse only when result is "0";
                // every other reply is reduced to its errorMsg.
                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 获取无卡预付银行政策
     */
    public void getBanks(GeteLongCooperativeBanksRequest request, final ResponseCallback<GeteLongCooperativeBanksResponse> callback) {
        String json = mGson.toJson(request);

        System.out.println( "request--->" + json);

        // Posts to hotel_1_2/GeteLongCooperativeBanks/api/ through HotelService.getBanks.
        Call<String> call = mHotelService.getBanks(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                GeteLongCooperativeBanksResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GeteLongCooperativeBanksResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 校验信用卡
     */
    public void validateCard(ValidateCreditCardRequest request, final ResponseCallback<ValidateCreditCardResponse> callback) {
        String json = mGson.toJson(request);

        // As in submitOrder, only the payload length is printed, so the request contents are not
        // written to standard output.
        System.out.println( "request--->" + json.length() + " chars");

        // Posts to hotel_1_2/ValidateCreditCard/api/ through HotelService.validateCard.
        Call<String> call = mHotelService.validateCard(json);
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {

                System.out.println( "response---->" + response.body());

                ValidateCreditCardResponse response1 = RetrofitClient.fromJson(mGson, response.body(), ValidateCreditCardResponse.class);

                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }

            }

            @Override
            public void onFailure(Throwable t) {

                callback.onFailure(-1, "连接超时,请重试");
            }
        });

    }

    /**
     * 酒店评论
     */
    public void getCommentList(GetCommentListRequest request, final ResponseCallback<GetCommentListResponse> callback) {
        // Serializes inline and prints nothing, unlike the other methods, but sends the request
        // and handles the reply the same way.
        Call<String> call = mHotelService.getCommentList(mGson.toJson(request));
        call.enqueue(new retrofit.Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                // No response is printed before parsing, so a malformed comment reply leaves no
                // trace in standard output.
                GetCommentListResponse response1 = RetrofitClient.fromJson(mGson, response.body(), GetCommentListResponse.class);
                if (response1 != null) {
                    if ("0".equals(response1.result)) {
                        callback.onSuccess(response1);
                    } else {
                        callback.onFailure(-1, response1.errorMsg);
                    }
                } else {
                    callback.onFailure(-1, "连接超时,请重试");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Every failure path in this class reports code -1, so the code alone never tells
                // a server rejection from a network fault; only the message differs.
                callback.onFailure(-1, "连接超时,请重试");
            }
        });
    }
}
