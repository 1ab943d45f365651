/*
 * Sends the flights, by number and take-off date, whose stops are wanted.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

public class GetStopInfoRequest extends RequestData {
    public ArrayList<StopFlightInfo> flightStops;
}
