/*
 * One page of train orders, with pages as the page count; clearData empties both.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetTrainOrdersResponse extends ResponseData {
    public ArrayList<TrainOrderItemModel> items;
    public int pages;

    @Override
    public void clearData() {
        items = null;
        pages = 0;
    }
}
