/*
 * Returns one page of flight orders, nested inside OrderData, together with the page count;
 * clearData sets pages back to 0 and drops the order data.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFlightOrderListResponse extends ResponseData {
    public int pages;
    public OrderData orderData;

    @Override
    public void clearData() {
        pages = 0;
        orderData = null;
    }

    public static class OrderData implements Serializable {
        public ArrayList<FlightOrderModel> orderLists;
    }
}
