/*
 * Carries a flight list filter: a cabin class choice from the three CLASS_FILTER constants and a
 * list of chosen airlines. By default there is no class limit and the airline list is empty, never
 * null.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.flight.AirLineModel;

import java.util.ArrayList;

public class FlightFilterModel {
    public static int CLASS_FILTER_NO_LIMIT = 1;
	public static int CLASS_FILTER_COACH = 2;
	public static int CLASS_FILTER_FIRST = 3;

    public int classFilterType;
    public ArrayList<AirLineModel> filterAirLines;

    public FlightFilterModel() {
        classFilterType = FlightFilterModel.CLASS_FILTER_NO_LIMIT;
        filterAirLines = new ArrayList<AirLineModel>();
    }
}
