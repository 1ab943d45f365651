package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * One leg of an order: the fare picked (FlightClassModel), the lowest and highest fare of the
 * policy window, and the reasons (ReasonModel.reasonCode) given for breaking the policy.
 */
public class FlightFirstRoute implements Serializable {
    public String flight;
    public String takeOffDate;
    public String dPortCode;
    public String aPortCode;
    public String subClass;
    public float adultPrice;
    public String miutripguid;
    public int lowestPrice;
    public int largestPrice;
    public String preDaysReason;
    public String priceReason;
    public String discountReason;
}
