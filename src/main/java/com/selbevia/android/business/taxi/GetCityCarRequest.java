package com.selbevia.android.business.taxi;

import com.selbevia.android.http.RequestData;

/**
 * The DiDi cities and their car levels for a service rule (201 = taxi by car level).
 */
public class GetCityCarRequest extends RequestData {
    public String phone;
    public int rule;
}
