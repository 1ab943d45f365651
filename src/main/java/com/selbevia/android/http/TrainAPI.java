/*
 * Wraps the train endpoints of TrainService in callback-based methods. Each method turns its
 * request object into a JSON string with the shared Gson, passes that string to the matching
 * TrainService call, and enqueues the call so the network work runs asynchronously. When a reply
 * arrives, RetrofitClient.fromJson parses its body into the typed response. The caller's
 * ResponseCallback gets onSuccess only when the parsed result field equals "0". A null parse
 * result, a result other than "0", or a transport failure each end in onFailure with code -1. Both
 * fields are created once in the constructor and shared by every call on this instance.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.android.business.train.AddNewOrderRequest;
import com.selbevia.android.business.train.AddNewOrderResponse;
import com.selbevia.android.business.train.CancelOrderRequest;
import com.selbevia.android.business.train.CancelOrderResponse;
import com.selbevia.android.business.train.GetNotTravelOrdersRequest;
import com.selbevia.android.business.train.GetTrainOrdersRequest;
import com.selbevia.android.business.train.GetTrainOrdersResponse;
import com.selbevia.android.business.train.PartRefundRequest;
import com.selbevia.android.business.train.PartRefundResponse;
import com.selbevia.android.business.train.RemainingTicketsRequest;
import com.selbevia.android.business.train.RemainingTicketsResponse;
import com.selbevia.android.business.train.SearchCheciRequest;
import com.selbevia.android.business.train.SearchCheciResponse;
import com.selbevia.android.business.train.SearchTrainRequest;
import com.selbevia.android.business.train.SearchTrainResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainAPI {
    /**
     * Retrofit-generated proxy for the train endpoints. Each method below asks it for a fresh
     * Call, because a Retrofit Call can be executed only once.
     */
    private TrainService mTrainService;
    /**
     * The same instance serializes every outgoing request and parses every reply, so any setting
     * changed on it affects both directions for all eight endpoints.
     */
    private Gson mGson;

    public TrainAPI() {
        // Each TrainAPI builds its own RetrofitClient only to get the train service. Nothing else
        // from that client is kept.
        mTrainService = new RetrofitClient().getTrainService();
        mGson = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * 车次推荐
     */
    public void searchCheci(SearchCheciRequest request, final ResponseCallback<SearchCheciResponse> callback) {
        // The request is serialized right away, so changes made to the request object after this
        // point do not reach this call.
        String tMsg = mGson.toJson(request);
        // Prints the outgoing JSON to standard output before sending. Every method in this class
        // prints under the same label.
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        // The JSON is not sent as a raw body. It goes out as the single form field named Json, as
        // declared on TrainService.searchCheci.
        Call<String> responseCall = mTrainService.searchCheci(tMsg);
        // enqueue returns at once, so this method reports nothing itself. The outcome reaches the
        // callback later through exactly one of the two methods below.
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                // The shared Gson is handed to RetrofitClient.fromJson along with the body text. A
                // null return is the only case treated as an unreadable reply.
                SearchCheciResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), SearchCheciResponse.class);
                if (loginResponse != null) {
                    // Calling equals on the constant means a reply with no result field goes to
                    // the else branch instead of throwing. Example: result "0" calls onSuccess,
                    // while result "1" or null calls onFailure with the server's errorMsg, which
                    // may itself be null.
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
                    }
                } else {
                    // A reply that yields no object gets the same message as a transport failure,
                    // so the caller cannot tell the two cases apart.
                    callback.onFailure(-1, "连接超时,请重试");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Retrofit calls this for network or conversion errors. The Throwable is dropped,
                // and only code -1 with the fixed message reaches the caller.
                callback.onFailure(-1, "连接超时,请重试");
            }
        });
    }

    /**
     * 火车票下单
     */
    public void submitOrder(AddNewOrderRequest request, final ResponseCallback<AddNewOrderResponse> callback) {
        // Same flow as searchCheci: the order request goes through TrainService.submitOrder and
        // the reply is parsed into AddNewOrderResponse.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.submitOrder(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                AddNewOrderResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), AddNewOrderResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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
     * 火车票取消订单
     */
    public void cancelOrder(CancelOrderRequest request, final ResponseCallback<CancelOrderResponse> callback) {
        // Same flow as searchCheci, using TrainService.cancelOrder and CancelOrderResponse.
        // Success again depends only on result being "0".
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.cancelOrder(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                CancelOrderResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), CancelOrderResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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
     * 处于退票、改签的火车票订单
     */
    public void queryNotTravelOrders(GetNotTravelOrdersRequest request, final ResponseCallback<GetTrainOrdersResponse> callback) {
        // The reply is parsed into GetTrainOrdersResponse, the same class queryTrainlOrders uses,
        // so callers of either method receive the same shape.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.queryNotTravelOrders(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                GetTrainOrdersResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), GetTrainOrdersResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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
     * 获取火车票订单
     */
    public void queryTrainlOrders(GetTrainOrdersRequest request, final ResponseCallback<GetTrainOrdersResponse> callback) {
        // Same flow as the other methods, through TrainService.queryTrainlOrders. Only the local
        // variable name differs.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.queryTrainlOrders(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                GetTrainOrdersResponse loginResponse1 = RetrofitClient.fromJson(mGson, response.body(), GetTrainOrdersResponse.class);
                if (loginResponse1 != null) {
                    if ("0".equals(loginResponse1.result)) {
                        callback.onSuccess(loginResponse1);
                    } else {
                        callback.onFailure(-1, loginResponse1.errorMsg);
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
     * 提交一个部分退款申请
     */
    public void submitPartRefund(PartRefundRequest request, final ResponseCallback<PartRefundResponse> callback) {
        // Same flow as searchCheci, using TrainService.submitPartRefund and PartRefundResponse.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.submitPartRefund(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                PartRefundResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), PartRefundResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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
     * 列车余票刷新
     */
    public void queryTrainRemainingTickets(RemainingTicketsRequest request, final ResponseCallback<RemainingTicketsResponse> callback) {
        // Same flow as searchCheci, using TrainService.queryTrainRemainingTickets and
        // RemainingTicketsResponse.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.queryTrainRemainingTickets(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                RemainingTicketsResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), RemainingTicketsResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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
     * 获取列车列表
     */
    public void queryTrainList(SearchTrainRequest request, final ResponseCallback<SearchTrainResponse> callback) {
        // Same flow as searchCheci, using TrainService.queryTrainList and SearchTrainResponse.
        String tMsg = mGson.toJson(request);
        System.out.println("request-queryDidiEstFee-->" + tMsg);
        Call<String> responseCall = mTrainService.queryTrainList(tMsg);
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                System.out.println("response--queryDidiEstFee-->" + response.body());
                SearchTrainResponse loginResponse = RetrofitClient.fromJson(mGson, response.body(), SearchTrainResponse.class);
                if (loginResponse != null) {
                    if ("0".equals(loginResponse.result)) {
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(-1, loginResponse.errorMsg);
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

}
