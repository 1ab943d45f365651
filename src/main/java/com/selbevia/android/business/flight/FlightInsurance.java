package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * Insurance of a passenger on one leg (RouteIndex 1 outbound, 2 return); InsuranceType is
 * GetInsuranceModel.insurancePId.
 */
public class FlightInsurance implements Serializable {
    public int RouteIndex;
    public int InsuranceType;
    public int InsuranceNum;
    public int InsuranceUnitPrice;
}
