/*
 * Static front for the flight server calls. Each method builds a fresh FlightAPI and hands it the
 * caller's request together with the callback, so the helper keeps no state and shares no instance
 * between calls. Every method returns void, so a response reaches the caller only through the
 * ResponseCallback it passed in; the thread that runs it and how errors are reported are decided
 * inside FlightAPI. Calls do not depend on one another, can be made in any order, and the helper
 * never touches the request object.
 */
package com.selbevia.android.flight.helper;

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
import com.selbevia.android.http.FlightAPI;
import com.selbevia.android.http.ResponseCallback;

/**
 * Only static methods; each one delegates to the FlightAPI method of the same name with the same
 * two arguments.
 */
public class FlightBussinessHelper {
    /**
     * Hands a FlightSearchRequest to FlightAPI; the result comes back only through the callback,
     * as a FlightSearchResponse.
     */
    public static void searchFlights(FlightSearchRequest flightSearchRequest, ResponseCallback<FlightSearchResponse> callback) {
        // A new FlightAPI per call, as in every method here, means no client object is reused
        // between requests.
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.searchFlights(flightSearchRequest, callback);
    }

    /**
     * Sends an approval action; the outcome is delivered to the callback typed for
     * ApprovalOperateResponse.
     */
    public static void approvalOperate(ApprovalOperateRequest approvalOperateRequest, ResponseCallback<ApprovalOperateResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.approvalOperate(approvalOperateRequest, callback);
    }

    /**
     * Forwards an order cancellation; the callback receives a CancelOrderResponse.
     */
    public static void cancelOrder(CancelOrderRequest cancelOrderRequest, ResponseCallback<CancelOrderResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.cancelOrder(cancelOrderRequest, callback);
    }

    /**
     * Forwards a CanSellPriceTicketRequest; the reply arrives through the callback as
     * CanSellPriceTicketResponse.
     */
    public static void canSellPriceTicket(CanSellPriceTicketRequest canSellPriceTicketRequest, ResponseCallback<CanSellPriceTicketResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.canSellPriceTicket(canSellPriceTicketRequest, callback);
    }

    /**
     * Forwards a ticket change request; the callback is typed for ChangeTicketResponse.
     */
    public static void changeTicket(ChangeTicketRequest changeTicketRequest, ResponseCallback<ChangeTicketResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.changeTicket(changeTicketRequest, callback);
    }

    /**
     * Forwards a FlightDynamicRequest and reports back through a FlightDynamicResponse callback.
     */
    public static void flightDynamic(FlightDynamicRequest flightDynamicRequest, ResponseCallback<FlightDynamicResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.flightDynamic(flightDynamicRequest, callback);
    }

    /**
     * Requests change rules through FlightAPI.getAPIChangeRule; results come back as
     * GetAPIChangeRuleResponse.
     */
    public static void getAPIChangeRule(GetAPIChangeRuleRequest getAPIChangeRuleRequest, ResponseCallback<GetAPIChangeRuleResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getAPIChangeRule(getAPIChangeRuleRequest, callback);
    }

    /**
     * Address variant of the delivery-type lookup, with its own request and response types,
     * separate from getDeliveryTypes below.
     */
    public static void getDeliveryTypesAddress(GetDeliveryTypesAddressRequest getDeliveryTypesAddressRequest, ResponseCallback<GetDeliveryTypesAddressResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getDeliveryTypesAddress(getDeliveryTypesAddressRequest, callback);
    }

    /**
     * Plain delivery-type lookup; its types differ from the address variant above, so the two are
     * not interchangeable.
     */
    public static void getDeliveryTypes(GetDeliveryTypesRequest getDeliveryTypesRequest, ResponseCallback<GetDeliveryTypesResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getDeliveryTypes(getDeliveryTypesRequest, callback);
    }

    /**
     * Forwards an order list query; the list arrives in a GetFlightOrderListResponse.
     */
    public static void getFlightOrderList(GetFlightOrderListRequest getFlightOrderListRequest, ResponseCallback<GetFlightOrderListResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getFlightOrderList(getFlightOrderListRequest, callback);
    }

    /**
     * Forwards an insurance configuration query to FlightAPI together with its callback.
     */
    public static void getInsuranceConfig(GetInsuranceConfigRequest getInsuranceConfigRequest, ResponseCallback<GetInsuranceConfigResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getInsuranceConfig(getInsuranceConfigRequest, callback);
    }


    /**
     * Forwards a reject-reason query; the callback receives GetRejectReasonResponse.
     */
    public static void getRejectReason(GetRejectReasonRequest getRejectReasonRequest, ResponseCallback<GetRejectReasonResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getRejectReason(getRejectReasonRequest, callback);
    }

    /**
     * Forwards a stop-information query; the callback receives GetStopInfoResponse.
     */
    public static void getStopInfo(GetStopInfoRequest getStopInfoRequest, ResponseCallback<GetStopInfoResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getStopInfo(getStopInfoRequest, callback);
    }


    /**
     * Submits a refund application through FlightAPI.saveApplyRefund; the outcome arrives as
     * SaveApplyRefundResponse.
     */
    public static void saveApplyRefund(SaveApplyRefundRequest saveApplyRefundRequest, ResponseCallback<SaveApplyRefundResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.saveApplyRefund(saveApplyRefundRequest, callback);
    }

    /**
     * Takes a SaveMemberDeliverRequest while its callback is typed for GetContactResponse; both go
     * to FlightAPI.getContact as they are, so changing either type means changing that method too.
     */
    public static void getContact(SaveMemberDeliverRequest saveMemberDeliverRequest, ResponseCallback<GetContactResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.getContact(saveMemberDeliverRequest, callback);
    }

    /**
     * Forwards an approval search; results arrive as ApprovalSearchResponse.
     */
    public static void approvalSearch(ApprovalSearchRequest request, ResponseCallback<ApprovalSearchResponse> callback) {
        FlightAPI flightAPI = new FlightAPI();
        flightAPI.approvalSearch(request,callback);
    }
/**
 * Submits an order through FlightAPI.saveFlightOrder using a SaveOnlineOrderRequest; the callback
 * receives SaveOnlineOrderResponse.
 */
public static void saveFlightOrder(SaveOnlineOrderRequest saveOnlineOrderRequest, ResponseCallback<SaveOnlineOrderResponse> callback) {
    FlightAPI flightAPI = new FlightAPI();
    flightAPI.saveFlightOrder(saveOnlineOrderRequest,callback);
}

}
