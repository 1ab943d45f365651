/*
 * Forwards each train operation to the matching method on TrainAPI: checi and train searches,
 * order submission, cancellation, order queries, partial refunds and remaining-ticket lookups.
 * Every static method builds a fresh TrainAPI instance for its call and passes the caller's
 * request and ResponseCallback through unchanged. The helper therefore keeps no state, and results
 * reach the caller only through the callback. The callback's generic type fixes which response
 * class the API delivers for each request type.
 */
package com.selbevia.android.train.help;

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
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.TrainAPI;

/**
 * Holds only static pass-through methods, and nothing is cached between calls, so no two calls
 * share a TrainAPI instance.
 */
public class TrainBusinessHelper {

    public static void searchCheci(SearchCheciRequest searchCheciRequest,
                                   ResponseCallback<SearchCheciResponse> responseCallback) {
        new TrainAPI().searchCheci(searchCheciRequest, responseCallback);
    }

    public static void submitOrder(AddNewOrderRequest trainNewOrderRequest,
                                   ResponseCallback<AddNewOrderResponse> responseCallback) {
        new TrainAPI().submitOrder(trainNewOrderRequest, responseCallback);
    }

    public static void cancelOrder(CancelOrderRequest cancelOrderRequest,
                                   ResponseCallback<CancelOrderResponse> responseCallback) {
        new TrainAPI().cancelOrder(cancelOrderRequest, responseCallback);
    }

    /**
     * Both this method and queryTrainlOrders report a GetTrainOrdersResponse, so one callback type
     * can handle either order list; they differ only in request type and in the TrainAPI method
     * they reach.
     */
    public static void queryNotTravelOrders(GetNotTravelOrdersRequest getNotTravelOrdersRequest,
                                            ResponseCallback<GetTrainOrdersResponse> responseCallback) {
        new TrainAPI().queryNotTravelOrders(getNotTravelOrdersRequest, responseCallback);
    }

    public static void queryTrainlOrders(GetTrainOrdersRequest getTrainOrdersRequest,
                                         ResponseCallback<GetTrainOrdersResponse> responseCallback) {
        new TrainAPI().queryTrainlOrders(getTrainOrdersRequest, responseCallback);
    }

    public static void submitPartRefund(PartRefundRequest partRefundRequest,
                                        ResponseCallback<PartRefundResponse> responseCallback) {
        new TrainAPI().submitPartRefund(partRefundRequest, responseCallback);
    }

    public static void queryTrainRemainingTickets(RemainingTicketsRequest remainingTicketsRequest,
                                                  ResponseCallback<RemainingTicketsResponse> responseCallback) {
        new TrainAPI().queryTrainRemainingTickets(remainingTicketsRequest, responseCallback);
    }

    /**
     * Takes a SearchTrainRequest and answers with a SearchTrainResponse, although the method and
     * parameter are named after a train list.
     */
    public static void queryTrainList(SearchTrainRequest queryTrainListRequest,
                                      ResponseCallback<SearchTrainResponse> responseCallback) {
        new TrainAPI().queryTrainList(queryTrainListRequest, responseCallback);
    }

}
