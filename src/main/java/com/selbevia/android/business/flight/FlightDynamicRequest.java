package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

/**
 * By route (dep, arr) or by flight number (fnum); the fields of the other mode stay null.
 */
public class FlightDynamicRequest extends RequestData {
    public String dep;
    public String arr;
    public String date;
    public String fnum;
}
