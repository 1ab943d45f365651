package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * One flight of a flight order. takeOffTime and arriveTime are "yyyy-MM-dd HH:mm"; privceRate is
 * the discount with one suffix character, e.g. "8.5折"; the rCof fields are the policy limits the
 * booking broke (days ahead, lowest price, discount) with the reason code and remark given.
 */
public class OrderFlightModel implements Serializable {
    public String flight;
    public String airLineCode;
    public String flightClass;
    public String subClass;
    public String takeOffTime;
    public String arriveTime;
    public String dCityName;
    public String aCityName;
    public String dPortName;
    public String aPortName;
    public String departAirportBuilding;
    public String arriveAirportBuilding;
    public String privceRate;
    public float price;
    public float tax;
    public String refund;
    public String cDate;
    public String transfer;
    public int rCofDays;
    public String rCofDaysCode;
    public String rCofDaysRemark;
    public float rCofPrice;
    public String rCofPriceCode;
    public String rCofPriceRemark;
    public float rCofRate;
    public String rCofRateCode;
    public String rCofRateRemark;
}
