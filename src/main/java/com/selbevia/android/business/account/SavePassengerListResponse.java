package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * pIds: the ids of the saved passengers, in request order.
 */
public class SavePassengerListResponse extends ResponseData {
    public ArrayList<Integer> pIds;

    @Override
    public void clearData() {
        pIds = null;
    }
}
