package com.selbevia.android.business.account;

import java.io.Serializable;

/**
 * An order waiting for the approver's decision: who applied, the travellers, the first flight
 * (takeOffTime "yyyy-MM-dd HH:mm"), the amount and the policy breaches given, if any.
 */
public class ApprovalItemModel implements Serializable {
    public int approvalID;
    public String orderID;
    public String applyUserName;
    public String passengerNames;
    public String flightNo;
    public String dCityName;
    public String aCityName;
    public String takeOffTime;
    public String amount;
    public String violationReason;
}
