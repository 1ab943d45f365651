package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The business areas (type 2) and districts (type 3) of a hotel city.
 */
public class GetBusinessAndDistinctByNameResponse extends ResponseData {
    public ArrayList<GetBusinessAndDistinctList> businessAndDistinctList;

    /**
     * The memory cache key of one city's answer.
     */
    public static String cacheKey(int cityId) {
        return GetBusinessAndDistinctByNameResponse.class.getName() + "_" + cityId;
    }

    @Override
    public void clearData() {
        businessAndDistinctList = null;
    }
}
