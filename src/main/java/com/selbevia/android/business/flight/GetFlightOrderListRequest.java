package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

/**
 * One page (from 1) of the flight orders of a user, newest first.
 */
public class GetFlightOrderListRequest extends RequestData {
    public String uId;
    public int corpId;
    public int pageIndex;
    public int pageCount;
    /** "1" only the orders waiting for payment; unset for all. */
    public String status;
    public boolean isNotTravel;
}
