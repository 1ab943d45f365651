/*
 * Static facade over TaxiAPI for the taxi screens. Every method builds a new TaxiAPI and forwards
 * its request and callback unchanged, so results and errors reach the caller only through the
 * ResponseCallback it passed. The class holds no fields, so calls share no state here and can be
 * made in any order. Any ordering between them, such as asking for an order's status after placing
 * it, is left to the callers. The request type of each method fixes the response type its callback
 * receives.
 */
package com.selbevia.android.taxi.help;

import com.selbevia.android.business.taxi.CancelOrderTimelyRequest;
import com.selbevia.android.business.taxi.CancelOrderTimelyResponse;
import com.selbevia.android.business.taxi.DiReCreateOrderIdRequest;
import com.selbevia.android.business.taxi.DiReCreateOrderIdResponse;
import com.selbevia.android.business.taxi.GetAirportResponse;
import com.selbevia.android.business.taxi.GetCityCarRequest;
import com.selbevia.android.business.taxi.GetCityCarResponse;
import com.selbevia.android.business.taxi.GetDiEstimatePriceRequest;
import com.selbevia.android.business.taxi.GetDiEstimatePriceResponse;
import com.selbevia.android.business.taxi.GetDriverByOrderIdRequest;
import com.selbevia.android.business.taxi.GetDriverByOrderIdResponse;
import com.selbevia.android.business.taxi.GetStatusByOrderIdRequest;
import com.selbevia.android.business.taxi.GetStatusByOrderIdResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.business.taxi.OrderListRequest;
import com.selbevia.android.business.taxi.OrderListResponse;
import com.selbevia.android.business.taxi.PlaceOrderMiutripRequest;
import com.selbevia.android.business.taxi.PlaceOrderMiutripResponse;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.http.TaxiAPI;

import java.util.Map;

/**
 * Has no instance members. Each entry point is static and returns void, so a caller gets nothing
 * back except what its callback later receives.
 */
public class TaxiBusinessHelper {
    public static void queryDidiEstFee(GetDiEstimatePriceRequest aRequest,
                                       ResponseCallback<GetDiEstimatePriceResponse> aResponseCallback) {
        new TaxiAPI().queryDidiEstFee(aRequest, aResponseCallback);
    }

    /**
     * Unlike the typed-request methods, this one and queryYihaoAirPort take their parameters as a
     * plain string map, so key names and values are passed on without any check here.
     */
    public static void queryYihaoEstFee(Map<String, String> aRequest,
                                        ResponseCallback<GetTaxiTypeResponse>
                                                aResponseCallback) {
        new TaxiAPI().queryYihaoEstFee(aRequest, aResponseCallback);
    }
    public static void queryYihaoAirPort(Map<String, String> aRequest,
                                         ResponseCallback<GetAirportResponse> aResponseCallback) {
        new TaxiAPI().queryYihaoAirPort(aRequest, aResponseCallback);
    }

    /**
     * Cancelling, driver lookup, status and list queries each go to their own TaxiAPI method. A
     * fresh TaxiAPI instance is created per call, so no object is reused between requests at this
     * level.
     */
    public static void cancelTaxiOrder(CancelOrderTimelyRequest aRequest,
                                       ResponseCallback<CancelOrderTimelyResponse> aResponseCallback) {
        new TaxiAPI().cancelTaxiOrder(aRequest, aResponseCallback);
    }

    public static void queryDriverInfo(GetDriverByOrderIdRequest aRequest,
                                       ResponseCallback<GetDriverByOrderIdResponse> aResponseCallback) {
        new TaxiAPI().queryDriverInfo(aRequest, aResponseCallback);
    }

    public static void queryTaxiOrderStatus(GetStatusByOrderIdRequest aRequest,
                                            ResponseCallback<GetStatusByOrderIdResponse> aResponseCallback) {
        new TaxiAPI().queryTaxiOrderStatus(aRequest, aResponseCallback);
    }

    public static void queryTaxiOrderList(OrderListRequest aRequest,
                                          ResponseCallback<OrderListResponse> aResponseCallback) {
        new TaxiAPI().queryTaxiOrderList(aRequest, aResponseCallback);
    }

    /**
     * This places a new order. reSubmitTaxiOrder below is a separate call with its own request
     * class, and its callback must be typed for DiReCreateOrderIdResponse, not
     * PlaceOrderMiutripResponse.
     */
    public static void submitTaxiOrder(PlaceOrderMiutripRequest aRequest,
                                       ResponseCallback<PlaceOrderMiutripResponse> aResponseCallback) {
        new TaxiAPI().submitTaxiOrder(aRequest, aResponseCallback);
    }

    public static void queryDiDiCity(GetCityCarRequest aRequest,ResponseCallback<GetCityCarResponse> aResponseCallback) {
        new TaxiAPI().queryDiDiCity(aRequest, aResponseCallback);
    }

    public static void reSubmitTaxiOrder(DiReCreateOrderIdRequest aRequest,
                                         ResponseCallback<DiReCreateOrderIdResponse> aResponseCallback) {
        new TaxiAPI().reSubmitTaxiOrder(aRequest, aResponseCallback);
    }
}
