package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

/**
 * Trains from one station (or city) to another on a date (yyyy-MM-dd); stations by name.
 */
public class SearchTrainRequest extends RequestData {
    public String fromCity;
    public String toCity;
    public String date;
}
