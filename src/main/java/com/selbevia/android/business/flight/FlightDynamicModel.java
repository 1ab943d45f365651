package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * The status of one flight. A non-empty error_code means the query failed with errorMsg.
 * The plan dates read "yyyy-MM-dd HH:mm".
 */
public class FlightDynamicModel implements Serializable {
    public String error_code;
    public String errorMsg;
    public String flightNo;
    public String flightCompany;
    public String flightDepAirport;
    public String flightArrAirport;
    public String flightDeptimePlanDate;
    public String flightArrtimePlanDate;
    public String flightState;

    public String dAirportShortName;
    public String aAirportShortName;
}
