/*
 * Returns the same StopFlightInfo type, now carrying each flight's stop; clearData drops the list.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetStopInfoResponse extends ResponseData {
    public ArrayList<StopFlightInfo> flightStops;

    @Override
    public void clearData() {
        flightStops = null;
    }
}
