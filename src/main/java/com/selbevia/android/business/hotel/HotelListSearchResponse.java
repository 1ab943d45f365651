/*
 * Returns one page of hotel search results inside HotelListData, with the total page count;
 * clearData drops the whole data object by setting it to null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelListSearchResponse extends ResponseData {
    public HotelListData data;

    @Override
    public void clearData() {
        data = null;
    }

    /** One page of the hotels found. */
    public static class HotelListData implements Serializable {
        public int totalPage;
        public ArrayList<HotelListModel> hotels;
    }
}
