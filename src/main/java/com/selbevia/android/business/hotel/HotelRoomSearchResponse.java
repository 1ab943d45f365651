/*
 * Returns a list of HotelRoomData, each holding one hotel's rooms; clearData sets it to null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class HotelRoomSearchResponse extends ResponseData {
    public ArrayList<HotelRoomData> data;

    @Override
    public void clearData() {
        data = null;
    }
}
