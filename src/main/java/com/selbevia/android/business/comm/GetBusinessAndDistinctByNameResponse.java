package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The business areas (type 2) and districts (type 3) of a hotel city.
 */
public class GetBusinessAndDistinctByNameResponse extends ResponseData {
    public ArrayList<GetBusinessAndDistinctList> businessAndDistinctList;

    @Override
    public void clearData() {
        businessAndDistinctList = null;
    }
}
