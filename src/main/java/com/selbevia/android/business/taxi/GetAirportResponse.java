package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Yihao partner's airports of a city, when retCode.code is 0.
 */
public class GetAirportResponse extends ResponseData {
    public RetCodeModel retCode;
    public Data data;

    @Override
    public void clearData() {
        retCode = null;
        data = null;
    }

    public static class Data implements Serializable {
        public ArrayList<AirportListModel> airports;
    }
}
