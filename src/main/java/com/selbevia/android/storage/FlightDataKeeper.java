package com.selbevia.android.storage;

import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;

/**
 * Holds the flight booking in progress between the list screens and the order form: the flight
 * and fare chosen for each leg, the lowest and largest prices of each leg's policy window, and the
 * reasons given on the order form for each policy rule a leg breaks.
 */
public class FlightDataKeeper {
    private static FlightDataKeeper sInstance;

    public FlightListModel departListData;
    public FlightListModel backListData;
    public FlightClassModel departFlightClass;
    public FlightClassModel backFlightClass;

    public int policyLowestPrice;
    public int policyLargestPrice;
    public int backPolicyLowestPrice;
    public int backPolicyLargestPrice;

    public ReasonModel preDaysReason;
    public ReasonModel priceReason;
    public ReasonModel discountReason;
    public ReasonModel backPreDaysReason;
    public ReasonModel backPriceReason;
    public ReasonModel backDiscountReason;

    public static synchronized FlightDataKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new FlightDataKeeper();
        }
        return sInstance;
    }

    public void clearReason() {
        preDaysReason = null;
        priceReason = null;
        discountReason = null;
        backPreDaysReason = null;
        backPriceReason = null;
        backDiscountReason = null;
    }
}
