package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of taxi orders and the number of pages.
 */
public class OrderListResponse extends ResponseData {
    public ZcOrderListModel zcOrderListModel;

    @Override
    public void clearData() {
        zcOrderListModel = null;
    }

    public static class ZcOrderListModel implements Serializable {
        public ArrayList<TaxiOrderModel> items;
        public int pages;
    }
}
