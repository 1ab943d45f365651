package com.selbevia.android.business.flight;

import com.selbevia.android.business.account.ContactModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A flight order; timeADTK is the time by which it must be paid for the tickets to be issued.
 * createTime, cancelTime and approvalTime hold epoch milliseconds in brackets, e.g.
 * "/Date(1500000000000)/". The fields from airlogoResId on are filled by the app for display.
 */
public class FlightOrderModel implements Serializable {
    public String timeADTK;
    public String id;
    public int status;
    public String statusStr;
    public float amount;
    public float checkAmount;
    public float insuranceFee;
    public Float sendTicketFee;
    public Float serverFee;
    public String note;
    public String payString;
    public String paySerialId;
    public String orderSource;
    public String travelReasonCode;
    public String travelReasonRemark;
    public String createTime;
    public String cancelTime;
    public String approvalUserName;
    /** -1 no approval, 0 waiting, 1 approved, 2 rejected. */
    public int approvalStatus;
    public String approvalTime;
    public String rejectReason;
    public String approvalRemark;
    public ArrayList<OrderFlightModel> flights;
    public ArrayList<FlightOrderPassengerModel> passengers;
    public ArrayList<ContactModel> contacts;
    public FlightDeliveryContactor contactor;
    public ArrayList<ChangeModel> changes;
    public ArrayList<RefundModel> refunds;

    public int airlogoResId;
    public String airLineName;
    public String takeOffDate;
    public String takeOffTime;
    public String arriveDate;
    public String arriveTime;
    public String dAirPortName;
    public String aAirPortName;
    public String orderDate;
    public String orderDateStr;
    public String className;
    public long countDown;
}
