package com.selbevia.android.business.account;

import java.io.Serializable;

/**
 * A flight insurance product: price per copy in yuan (0 = not buying), copies per passenger.
 */
public class GetInsuranceModel implements Serializable {
    public int insurancePId;
    public int insOnePrice;
    public int insuranceNumber;
    public String insuredAmount;
    public String validPeriod;
}
