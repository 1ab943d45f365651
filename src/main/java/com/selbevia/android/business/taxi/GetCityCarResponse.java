package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

import java.util.LinkedHashMap;

/**
 * The DiDi cities, keyed by city id.
 */
public class GetCityCarResponse extends ResponseData {
    public LinkedHashMap<String, CityCarModel> data;

    @Override
    public void clearData() {
        data = null;
    }
}
