package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * One fare class of a flight. flight, takeOffDate, dPortCode and aPortCode are copied from the
 * flight before booking; changeRuleText caches the refund and change rules once loaded.
 */
public class FlightClassModel implements Serializable {
    public String flightClass;
    public String subClass;
    public float discount;
    public int quantity;
    public float adultPrice;
    public float adultTax;
    public float adultOilFee;
    public float adultStandardPrice;
    public float childPrice;
    public float childTax;
    public float childOilFee;
    public float childStandardPrice;
    public double serverFee;
    public String OTAType;
    public String guid;
    public String miutripguid;

    public String flight;
    public String takeOffDate;
    public String dPortCode;
    public String aPortCode;
    public String changeRuleText;
}
