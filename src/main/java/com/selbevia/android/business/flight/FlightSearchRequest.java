/*
 * Holds the criteria of a flight search: airline, departure and arrival cities, date, cabin class
 * and trip type, each as text.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class FlightSearchRequest extends RequestData {
    public String Airline;
    public String DepartCity;
    public String ArriveCity;
    public String DepartDate;
    public String ClassNo;
    public String FlightWay;
}
