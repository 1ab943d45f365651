/*
 * Collects everything needed to place a flight order: the route legs and their dates, the
 * passengers and contacts, ticket delivery, approval and policy data, the travel reason and the
 * payment choice.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

/**
 * A flight order. The cities are {name, code, code}; firstRoute is the outbound leg, secRoute the
 * return leg of a round trip (searchType "D").
 */
public class SaveOnlineOrderRequest extends RequestData {
    public String UID;
    public int corpID;
    public String[] departCity1;
    public String[] arriveCity1;
    public String departDate1;
    /**
     * firstRoute and secRoute share the FlightFirstRoute type, so both legs carry the same fields.
     */
    public FlightFirstRoute firstRoute;
    public String[] departCity2;
    public String[] arriveCity2;
    public String departDate2;
    public FlightFirstRoute secRoute;
    public String searchType;
    public String classType;
    public int passengerQuantity;
    public String passengerType;
    public String feeType;
    public String bookingType;
    /**
     * Each FlightPassenger in this list carries its own insurances and cost-centre items.
     */
    public ArrayList<FlightPassenger> passengers;
    public ArrayList<FlightContactModel> contacts;
    public FlightDeliveryModel deliveryType;
    public int mailCode;
    public boolean isApproval;
    public int approvalCostID;
    public int policyID;
    public String policyUID;
    public String travelReasonCode;
    public String travelReasonRemark;
    public String addition;
    public String boardingCheck;
    public String payType;
    public String haoBaiPayWay;
    public int checkPers;
}
