package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A passenger of a flight order; cardTypeName "0" stands for the ID card. status 3 ticketed,
 * 9/10 refunding/refunded, 17 changed.
 */
public class FlightOrderPassengerModel implements Serializable {
    public int id;
    public String orderID;
    public String passengerName;
    public String cardTypeName;
    public String cardTypeNumber;
    public String customizeItem1;
    public int status;
    public int costCenterID;
    public int approvalType;
}
