/*
 * Query for the tickets left on trains between two stations on a date.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

public class RemainingTicketsRequest extends RequestData {
    public String from;
    public String to;
    public String date;
}
