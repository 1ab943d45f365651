package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

import java.util.LinkedHashMap;

/**
 * The estimate of each car level of the city, keyed by level code; data is null and errmsg tells
 * why when there is none.
 */
public class GetDiEstimatePriceResponse extends ResponseData {
    public LinkedHashMap<String, CityCarLevel> data;
    public String errmsg;

    @Override
    public void clearData() {
        data = null;
        errmsg = null;
    }
}
