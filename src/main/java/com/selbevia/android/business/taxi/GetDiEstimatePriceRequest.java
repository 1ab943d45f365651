package com.selbevia.android.business.taxi;

import com.selbevia.android.http.RequestData;

/**
 * A DiDi fare estimate for a trip in a city, from (fLat, fLng) to (tLat, tLng).
 */
public class GetDiEstimatePriceRequest extends RequestData {
    public String phone;
    public int city;
    public int rule;
    public String fLat;
    public String fLng;
    public String tLat;
    public String tLng;
}
