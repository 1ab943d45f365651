/*
 * Sends each flight-related request to a remote service and returns the typed reply through a
 * callback supplied by the caller. Every public method takes the same path. The request object
 * becomes a JSON string through one shared Gson instance, that string goes to the matching
 * FlightService method, and the resulting Call is enqueued, so the method returns before any
 * network work finishes. The reply body is parsed by RetrofitClient.fromJson into the response
 * type. A result of "0" goes to onSuccess; any other result, a null parse or a transport error
 * goes to onFailure. The methods need no call order, and they share only the service and the Gson
 * created in the constructor.
 */
package com.selbevia.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.flight.ApprovalOperateRequest;
import com.selbevia.android.business.flight.ApprovalOperateResponse;
import com.selbevia.android.business.flight.ApprovalSearchRequest;
import com.selbevia.android.business.flight.ApprovalSearchResponse;
import com.selbevia.android.business.flight.CanSellPriceTicketRequest;
import com.selbevia.android.business.flight.CanSellPriceTicketResponse;
import com.selbevia.android.business.flight.CancelOrderRequest;
import com.selbevia.android.business.flight.CancelOrderResponse;
import com.selbevia.android.business.flight.ChangeTicketRequest;
import com.selbevia.android.business.flight.ChangeTicketResponse;
import com.selbevia.android.business.flight.FlightDynamicRequest;
import com.selbevia.android.business.flight.FlightDynamicResponse;
import com.selbevia.android.business.flight.FlightSearchRequest;
import com.selbevia.android.business.flight.FlightSearchResponse;
import com.selbevia.android.business.flight.GetAPIChangeRuleRequest;
import com.selbevia.android.business.flight.GetAPIChangeRuleResponse;
import com.selbevia.android.business.flight.GetDeliveryTypesAddressRequest;
import com.selbevia.android.business.flight.GetDeliveryTypesAddressResponse;
import com.selbevia.android.business.flight.GetDeliveryTypesRequest;
import com.selbevia.android.business.flight.GetDeliveryTypesResponse;
import com.selbevia.android.business.flight.GetFlightOrderListRequest;
import com.selbevia.android.business.flight.GetFlightOrderListResponse;
import com.selbevia.android.business.flight.GetInsuranceConfigRequest;
import com.selbevia.android.business.flight.GetInsuranceConfigResponse;
import com.selbevia.android.business.flight.GetRejectReasonRequest;
import com.selbevia.android.business.flight.GetRejectReasonResponse;
import com.selbevia.android.business.flight.GetStopInfoRequest;
import com.selbevia.android.business.flight.GetStopInfoResponse;
import com.selbevia.android.business.flight.SaveApplyRefundRequest;
import com.selbevia.android.business.flight.SaveApplyRefundResponse;
import com.selbevia.android.business.flight.SaveMemberDeliverRequest;
import com.selbevia.android.business.flight.SaveOnlineOrderRequest;
import com.selbevia.android.business.flight.SaveOnlineOrderResponse;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds no per-request state, so one instance can have several requests in flight at once. Each
 * request gets its own Call and its own anonymous Callback, and replies may arrive in a different
 * order from the method calls.
 */
public class FlightAPI {

    /**
     * Created once in the constructor and reused by every method. Each FlightAPI instance builds
     * its own service from a new RetrofitClient instead of sharing one with other instances.
     */
    private FlightService mFlightService;

    /**
     * Used to serialize requests and also captured by every response callback, so the same
     * instance also parses replies. Gson keeps no per-call state, so sharing it across overlapping
     * requests is allowed.
     */
    private Gson mGson;

    public FlightAPI() {
        // The service methods below receive a JSON string, not the request object. For that reason
        // every public method here serializes its request with mGson before making the call.
        mFlightService = new RetrofitClient().getFlightService();
        mGson = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * Serializes the search criteria, enqueues the call and returns immediately. The caller learns
     * the outcome only through callback, in one of three ways: onSuccess with the parsed reply,
     * onFailure with the server's errorMsg, or onFailure with the fixed message.
     */
    public void searchFlights(FlightSearchRequest request, final ResponseCallback<FlightSearchResponse> callback) {
        String json = mGson.toJson(request);
        // Writes the complete request JSON to standard output before sending. saveFlightOrder, by
        // contrast, logs only its own name.
        System.out.println("request--->" + json);
        // A Retrofit Call can be executed only once. A retry therefore has to call searchFlights
        // again to get a new Call; the same Call cannot be enqueued a second time.
        Call<String> call = mFlightService.searchFlighs(json);
        // enqueue runs the request in the background and later invokes onResponse or onFailure
        // below. callback is declared final so that these anonymous methods can capture it.
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             // response.body() can be null, for example when the HTTP status is
                             // not a success. String concatenation then prints the word null
                             // instead of throwing.
                             System.out.println("response---->" + response.body());
                             // The raw body is passed on without checking the HTTP status, so an
                             // error response is also handed to fromJson. In this method, the null
                             // check below is the only guard against a reply that did not parse.
                             FlightSearchResponse searchResponse = RetrofitClient.fromJson(mGson, response.body(), FlightSearchResponse.class);
                             // When parsing yields null, onFailure is called with the fixed
                             // message.
                             if (searchResponse != null) {
                                 // The constant is on the left so that a missing result field
                                 // compares false instead of throwing. For example, result "0"
                                 // leads to onSuccess, while result "1" or a null result both lead
                                 // to onFailure with errorMsg, which may itself be null.
                                 if ("0".equals(searchResponse.result)) {
                                     callback.onSuccess(searchResponse);
                                 } else {
                                     // Every business failure here reports code -1. Callers can
                                     // tell it apart from a transport or parse failure only by the
                                     // message text, not by the code.
                                     callback.onFailure(-1, searchResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             // Reached when the call produced no HTTP response, for example after
                             // a timeout or a lost connection. The Throwable is dropped, so the
                             // caller gets the same code and message as for a body that did not
                             // parse.
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );

    }


    /**
     * Follows the same serialize, enqueue, parse and route steps as searchFlights, here for the
     * approval action and ApprovalOperateResponse. Success is decided only by result being "0".
     */
    public void approvalOperate(ApprovalOperateRequest request, final ResponseCallback<ApprovalOperateResponse> callback) {
        String json = mGson.toJson(request);
        // print adds no line break, so unless something else writes a newline first, the JSON
        // shares a line with the output that follows on this stream.
        System.out.print(json);
        Call<String> call = mFlightService.approvalOperate(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // The parse target is the only step that differs between methods. The
                             // result and errorMsg fields, which every response type here exposes,
                             // drive the routing below.
                             ApprovalOperateResponse approvalOperateResponse = RetrofitClient.fromJson(mGson, response.body(), ApprovalOperateResponse.class);
                             if (approvalOperateResponse != null) {
                                 if ("0".equals(approvalOperateResponse.result)) {
                                     callback.onSuccess(approvalOperateResponse);
                                 } else {
                                     callback.onFailure(-1, approvalOperateResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             // Transport errors for an approval action are not retried here. The
                             // caller receives code -1 and the fixed message and must decide
                             // whether to send the action again.
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Sends the cancel request. The caller receives a CancelOrderResponse only when the server
     * reports result "0", so a cancellation the server refused arrives as onFailure carrying the
     * server's errorMsg.
     */
    public void cancelOrder(CancelOrderRequest request, final ResponseCallback<CancelOrderResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.cancelOrder(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // If the body cannot be turned into a CancelOrderResponse, this reply
                             // takes the null branch below.
                             CancelOrderResponse cancelOrderResponse = RetrofitClient.fromJson(mGson, response.body(), CancelOrderResponse.class);
                             if (cancelOrderResponse != null) {
                                 if ("0".equals(cancelOrderResponse.result)) {
                                     callback.onSuccess(cancelOrderResponse);
                                 } else {
                                     callback.onFailure(-1, cancelOrderResponse.errorMsg);
                                 }
                             } else {
                                 // Reports the same fixed message as a network failure, so a body
                                 // that did not parse looks to the caller exactly like a timeout.
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );

    }

    /**
     * Follows the common pattern. A reply whose result is not "0" never reaches onSuccess, so
     * callers see only CanSellPriceTicketResponse objects that the server marked with result "0".
     */
    public void canSellPriceTicket(CanSellPriceTicketRequest request, final ResponseCallback<CanSellPriceTicketResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.canSellPriceTicket(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             CanSellPriceTicketResponse canSellPriceTicketResponse = RetrofitClient.fromJson(mGson, response.body(), CanSellPriceTicketResponse.class);
                             if (canSellPriceTicketResponse != null) {
                                 if ("0".equals(canSellPriceTicketResponse.result)) {
                                     callback.onSuccess(canSellPriceTicketResponse);
                                 } else {
                                     // The server's errorMsg is passed on unchanged. If the server
                                     // left it out, the caller receives null as the message
                                     // together with -1.
                                     callback.onFailure(-1, canSellPriceTicketResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * toJson runs synchronously before enqueue. The JSON therefore reflects the request object at
     * the moment of the call, and later changes the caller makes to that object do not affect what
     * is sent.
     */
    public void changeTicket(ChangeTicketRequest request, final ResponseCallback<ChangeTicketResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.changeTicket(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // Parsing takes place in the callback, after the network reply. Any
                             // work the caller does in onSuccess runs there, not in the thread
                             // that called changeTicket.
                             ChangeTicketResponse changeTicketResponse = RetrofitClient.fromJson(mGson, response.body(), ChangeTicketResponse.class);
                             if (changeTicketResponse != null) {
                                 if ("0".equals(changeTicketResponse.result)) {
                                     callback.onSuccess(changeTicketResponse);
                                 } else {
                                     callback.onFailure(-1, changeTicketResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Unlike most methods here, it does not log the request JSON before sending. Only the response
     * body is printed.
     */
    public void flightDynamic(FlightDynamicRequest request, final ResponseCallback<FlightDynamicResponse> callback) {
        String json = mGson.toJson(request);
        Call<String> call = mFlightService.flightDynamic(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // Only result and errorMsg are read here. All other fields of
                             // FlightDynamicResponse pass to the caller untouched.
                             FlightDynamicResponse flightDynamicResponse = RetrofitClient.fromJson(mGson, response.body(), FlightDynamicResponse.class);
                             if (flightDynamicResponse != null) {
                                 if ("0".equals(flightDynamicResponse.result)) {
                                     callback.onSuccess(flightDynamicResponse);
                                 } else {
                                     callback.onFailure(-1, flightDynamicResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern with GetAPIChangeRuleResponse as the parse target. Nothing is
     * cached, so each call makes a new network request even when the request is the same as
     * before.
     */
    public void getAPIChangeRule(GetAPIChangeRuleRequest request, final ResponseCallback<GetAPIChangeRuleResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getAPIChangeRule(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             GetAPIChangeRuleResponse getAPIChangeRuleResponse = RetrofitClient.fromJson(mGson, response.body(), GetAPIChangeRuleResponse.class);
                             if (getAPIChangeRuleResponse != null) {
                                 if ("0".equals(getAPIChangeRuleResponse.result)) {
                                     callback.onSuccess(getAPIChangeRuleResponse);
                                 } else {
                                     callback.onFailure(-1, getAPIChangeRuleResponse.errorMsg);
                                 }
                             } else {
                                 // Reached when fromJson yields null. The HTTP status and body
                                 // content are not passed to the caller.
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern for the address variant of the delivery-type lookup. It is
     * independent of getDeliveryTypes, and the two may be called in either order or at the same
     * time.
     */
    public void getDeliveryTypesAddress(GetDeliveryTypesAddressRequest request, final ResponseCallback<GetDeliveryTypesAddressResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getDeliveryTypesAddress(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             GetDeliveryTypesAddressResponse getDeliveryTypesAddressResponse = RetrofitClient.fromJson(mGson, response.body(), GetDeliveryTypesAddressResponse.class);
                             if (getDeliveryTypesAddressResponse != null) {
                                 if ("0".equals(getDeliveryTypesAddressResponse.result)) {
                                     callback.onSuccess(getDeliveryTypesAddressResponse);
                                 } else {
                                     // A non-"0" result is reported as code -1 with the server
                                     // text, the same as every other method except
                                     // saveFlightOrder.
                                     callback.onFailure(-1, getDeliveryTypesAddressResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Like flightDynamic, it skips logging the request and prints only the response body.
     */
    public void getDeliveryTypes(GetDeliveryTypesRequest request, final ResponseCallback<GetDeliveryTypesResponse> callback) {
        String json = mGson.toJson(request);
        Call<String> call = mFlightService.getDeliveryTypes(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // Parses into GetDeliveryTypesResponse. The routing below is the same
                             // as in every other method.
                             GetDeliveryTypesResponse getDeliveryTypesResponse = RetrofitClient.fromJson(mGson, response.body(), GetDeliveryTypesResponse.class);
                             if (getDeliveryTypesResponse != null) {
                                 if ("0".equals(getDeliveryTypesResponse.result)) {
                                     callback.onSuccess(getDeliveryTypesResponse);
                                 } else {
                                     callback.onFailure(-1, getDeliveryTypesResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern. Any paging or filter values live in the request object and are
     * sent as part of its JSON, and this method does not inspect them.
     */
    public void getFlightOrderList(GetFlightOrderListRequest request, final ResponseCallback<GetFlightOrderListResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getFlightOrderList(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // The whole order list is parsed in one step. A body that cannot
                             // become a GetFlightOrderListResponse produces the fixed message, not
                             // a partial list.
                             GetFlightOrderListResponse getFlightOrderListResponse = RetrofitClient.fromJson(mGson, response.body(), GetFlightOrderListResponse.class);
                             if (getFlightOrderListResponse != null) {
                                 if ("0".equals(getFlightOrderListResponse.result)) {
                                     callback.onSuccess(getFlightOrderListResponse);
                                 } else {
                                     callback.onFailure(-1, getFlightOrderListResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern with GetInsuranceConfigResponse as the target type. The
     * configuration is fetched again on every call, because this class keeps no copy.
     */
    public void getInsuranceConfig(GetInsuranceConfigRequest request, final ResponseCallback<GetInsuranceConfigResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getInsuranceConfig(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             GetInsuranceConfigResponse getInsuranceConfigResponse = RetrofitClient.fromJson(mGson, response.body(), GetInsuranceConfigResponse.class);
                             if (getInsuranceConfigResponse != null) {
                                 if ("0".equals(getInsuranceConfigResponse.result)) {
                                     callback.onSuccess(getInsuranceConfigResponse);
                                 } else {
                                     // A server-side failure such as result "2" reaches the caller
                                     // as onFailure(-1, errorMsg), and no configuration object is
                                     // handed over.
                                     callback.onFailure(-1, getInsuranceConfigResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern. The reply is delivered only when result is "0"; otherwise the
     * caller gets the server's errorMsg.
     */
    public void getRejectReason(GetRejectReasonRequest request, final ResponseCallback<GetRejectReasonResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getRejectReason(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             GetRejectReasonResponse getRejectReasonResponse = RetrofitClient.fromJson(mGson, response.body(), GetRejectReasonResponse.class);
                             if (getRejectReasonResponse != null) {
                                 if ("0".equals(getRejectReasonResponse.result)) {
                                     callback.onSuccess(getRejectReasonResponse);
                                 } else {
                                     callback.onFailure(-1, getRejectReasonResponse.errorMsg);
                                 }
                             } else {
                                 // An unparsable body and a timeout give the same callback here as
                                 // in every other method.
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Follows the common pattern for GetStopInfoResponse. Each call is independent, so several
     * stop lookups can run at once and complete in any order.
     */
    public void getStopInfo(GetStopInfoRequest request, final ResponseCallback<GetStopInfoResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getStopInfo(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             GetStopInfoResponse getStopInfoResponse = RetrofitClient.fromJson(mGson, response.body(), GetStopInfoResponse.class);
                             if (getStopInfoResponse != null) {
                                 if ("0".equals(getStopInfoResponse.result)) {
                                     callback.onSuccess(getStopInfoResponse);
                                 } else {
                                     // A failure result passes along only errorMsg. Any other
                                     // fields of the parsed reply are discarded on this path.
                                     callback.onFailure(-1, getStopInfoResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * Sends the refund application. When onFailure arrives through the transport branch, the
     * callback alone does not show whether the server already received the request, because a
     * timeout after sending looks the same as one before.
     */
    public void saveApplyRefund(SaveApplyRefundRequest request, final ResponseCallback<SaveApplyRefundResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.saveApplyRefund(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             SaveApplyRefundResponse saveApplyRefundResponse = RetrofitClient.fromJson(mGson, response.body(), SaveApplyRefundResponse.class);
                             if (saveApplyRefundResponse != null) {
                                 if ("0".equals(saveApplyRefundResponse.result)) {
                                     callback.onSuccess(saveApplyRefundResponse);
                                 } else {
                                     // A refund the server rejects comes back as -1 with the
                                     // server's message, the same shape as a lookup failure.
                                     callback.onFailure(-1, saveApplyRefundResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }

    /**
     * The payload type is SaveMemberDeliverRequest and the reply is parsed as the account
     * package's GetContactResponse. The JSON sent is whatever that request object serializes to.
     */
    public void getContact(SaveMemberDeliverRequest request, final ResponseCallback<GetContactResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.getContact(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             // The reply must parse as GetContactResponse. A body that does not
                             // match leads to the fixed message through the null branch.
                             GetContactResponse getContactResponse = RetrofitClient.fromJson(mGson, response.body(), GetContactResponse.class);
                             if (getContactResponse != null) {
                                 if ("0".equals(getContactResponse.result)) {
                                     callback.onSuccess(getContactResponse);
                                 } else {
                                     callback.onFailure(-1, getContactResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }


    /**
     * Sends the order. It differs from the other methods in two ways: the request JSON is not
     * logged, and a business failure passes the server's own error code instead of -1.
     */
    public void saveFlightOrder(SaveOnlineOrderRequest request, final ResponseCallback<SaveOnlineOrderResponse> callback) {
        String json = mGson.toJson(request);
        System.out.println("request--->saveFlightOrder");
        // Only the method name is printed; the request JSON holds passenger ID numbers.
        Call<String> call = mFlightService.saveFlightOrder(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             SaveOnlineOrderResponse saveOnlineOrderResponse = RetrofitClient.fromJson(mGson, response.body(), SaveOnlineOrderResponse.class);
                             if (saveOnlineOrderResponse != null) {
                                 if ("0".equals(saveOnlineOrderResponse.result)) {
                                     callback.onSuccess(saveOnlineOrderResponse);
                                 } else {
                                     // This is the only failure path in the class that forwards
                                     // getErrorCode() instead of -1, which lets callers branch on
                                     // specific order errors. Parse and transport failures still
                                     // report -1.
                                     callback.onFailure(saveOnlineOrderResponse.getErrorCode(), saveOnlineOrderResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             // A transport failure while saving an order reports -1. A caller that
                             // branches on the codes from getErrorCode() should therefore treat -1
                             // as "outcome unknown", not as a server rejection.
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }


    /**
     * Follows the common pattern to search approvals, with ApprovalSearchResponse as the parse
     * target and success decided only by result "0".
     */
    public void approvalSearch(ApprovalSearchRequest request, final ResponseCallback<ApprovalSearchResponse> callback) {
        String json = mGson.toJson(request);
        System.out.printf("Request json", json);
        Call<String> call = mFlightService.approvalSearch(json);
        call.enqueue(new Callback<String>() {
                         @Override
                         public void onResponse(Response<String> response, Retrofit retrofit) {
                             System.out.println("response---->" + response.body());
                             ApprovalSearchResponse approvalSearchResponse = RetrofitClient.fromJson(mGson, response.body(), ApprovalSearchResponse.class);
                             if (approvalSearchResponse != null) {
                                 if ("0".equals(approvalSearchResponse.result)) {
                                     callback.onSuccess(approvalSearchResponse);
                                 } else {
                                     // As in most methods here, a server-side rejection is reduced
                                     // to code -1 and errorMsg.
                                     callback.onFailure(-1, approvalSearchResponse.errorMsg);
                                 }
                             } else {
                                 callback.onFailure(-1,"连接超时,请重试");
                             }
                         }

                         @Override
                         public void onFailure(Throwable t) {
                             // The last transport-failure branch, the same as all the others. The
                             // Throwable is not logged or passed on, so the caller never learns
                             // why the call failed.
                             callback.onFailure(-1,"连接超时,请重试");
                         }
                     }
        );
    }
}
