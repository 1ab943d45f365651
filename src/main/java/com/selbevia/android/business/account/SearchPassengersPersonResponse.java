/*
 * One page of PersonModel results plus the total page count; clearData empties both, setting
 * totalPages back to zero.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class SearchPassengersPersonResponse extends ResponseData {
    public ArrayList<PersonModel> results;
    public int totalPages;

    @Override
    public void clearData() {
        results = null;
        totalPages = 0;
    }
}
