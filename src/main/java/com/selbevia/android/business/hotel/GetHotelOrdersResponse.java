/*
 * Returns one page of hotel orders and the total page count; clearData resets the list to null and
 * totalPage to 0.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetHotelOrdersResponse extends ResponseData {
    public ArrayList<HotelOrderModel> data;
    public int totalPage;

    @Override
    public void clearData() {
        data = null;
        totalPage = 0;
    }
}
