/*
 * Returns the flights found by a search; clearData drops the list by setting it to null.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class FlightSearchResponse extends ResponseData {
    public ArrayList<FlightListModel> flights;

    @Override
    public void clearData() {
        flights = null;
    }
}
