/*
 * Identifies one fare to check: trip guid, flight number, sub-class, airport and departure date,
 * all as strings.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class CanSellPriceTicketRequest extends RequestData {
    public String miutripGuid;
    public String flight;
    public String subClass;
    public String airport;
    public String departDate;
}
