/*
 * Request for the stops of one train, by train number and date.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

public class SearchCheciRequest extends RequestData {
    public String trainNumber;
    public String date;
}
