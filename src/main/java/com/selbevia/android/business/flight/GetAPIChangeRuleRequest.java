/*
 * Asks for the change rule of a flight, identified by flight number, flight date, both airport
 * codes and the company id.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class GetAPIChangeRuleRequest extends RequestData {
    public String guid;
    public String fNo;
    public String room;
    public String oTAType;
    public String flightDate;
    public String orgAirportCode;
    public String dstAirportCode;
    public int corpId;
}
