/*
 * Flight row for a search result: schedule, airports, stops and seat count, then the fare fields
 * of one class, the full list of fare classes, and fields set on the client for filtering and
 * display.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One flight of a GetNormalFlights result, with its cheapest fare as the flight's own class
 * fields. The fields after subClasses are filled on the client.
 */
public class FlightListModel implements Serializable {
    public String flight;
    public String airlineCode;
    public String craftType;
    public String OTAType;
    public String takeOffDate;
    public String takeOffTime;
    public String arriveDate;
    public String arriveTime;
    public String flyTime;
    public String dAirport;
    public String aAirport;
    public String dPortCode;
    public String aPortCode;
    public String dPortBuilding;
    public String aPortBuilding;
    public int stopTimes;
    public int quantity;

    /**
     * These fare fields carry the same names and types as the matching fields of FlightClassModel.
     */
    public float adultPrice;
    public float adultTax;
    public float adultOilFee;
    public float adultStandardPrice;
    public float childPrice;
    public float childTax;
    public float childOilFee;
    public float childStandardPrice;
    public float discount;
    public String flightClass;
    public String subClass;
    public String guid;
    public String miutripguid;
    public double serverFee;

    public ArrayList<FlightClassModel> subClasses;

    /**
     * subClassesTemp and filterClasses are further FlightClassModel lists kept beside subClasses,
     * and both are filled on the client.
     */
    public ArrayList<FlightClassModel> subClassesTemp;
    public ArrayList<FlightClassModel> filterClasses;
    public StopFlightInfo stopFlightInfo;
    /**
     * Integer form kept next to the takeOffTime string; while it is unset it stays 0.
     */
    public int takeOffTimeMinute;
    public String dAirportShortName;
    public String aAirportShortName;
    public String airShortName;
    public String airlineName;
    public int airLineLogo;
    public String airCraftTypeString;
    public String airTypeNameStirng;
    public boolean isRed;
    public boolean isYellow;
}
