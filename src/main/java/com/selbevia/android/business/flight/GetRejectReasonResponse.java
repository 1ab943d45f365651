/*
 * Returns the reject reasons as plain strings; clearData sets the list back to null.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetRejectReasonResponse extends ResponseData {
    public ArrayList<String> reasonList;

    @Override
    public void clearData() {
        reasonList = null;
    }
}
