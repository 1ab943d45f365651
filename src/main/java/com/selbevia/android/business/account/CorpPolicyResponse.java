package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The user's travel policy. isFltBooking, isNeedFltRC and insuranceRc are "T"/"F" flags;
 * isNeedFltRC "F" means flight bookings are not checked against the policy. hotelMaxPrice is the
 * highest room price per night (0: no limit); isHotelBooking "T" lets a room above it be booked
 * with one of the hotelReason reasons. isTrainNeedRC "T" checks train seats against the best seat
 * class allowed, counted from the lowest: gSeat (G/C trains) and dSeat (D trains) 1 second class,
 * 2 first, 3 premium, 4 business; commonSeat (other trains) 1 hard seat, 2 soft seat, 3 hard
 * sleeper, 4 soft sleeper; 0 sets no limit. isTrainBooking "T" lets a better seat be booked with
 * one of the trainReason reasons.
 */
public class CorpPolicyResponse extends ResponseData {
    public String policyName;
    public String isFltBooking;
    public String isNeedFltRC;
    public String insuranceRc;
    public int discountRc;
    public int fltPreBookDays;
    public ArrayList<ReasonModel> preBookingReason;
    public ArrayList<ReasonModel> fltPriceReason;
    public ArrayList<ReasonModel> fltRateReason;
    public int hotelMaxPrice;
    public String isHotelBooking;
    public ArrayList<ReasonModel> hotelReason;
    public String isTrainNeedRC;
    public String isTrainBooking;
    public int gSeat;
    public int dSeat;
    public int commonSeat;
    public ArrayList<ReasonModel> trainReason;

    @Override
    public void clearData() {
        policyName = null;
        isFltBooking = null;
        isNeedFltRC = null;
        insuranceRc = null;
        discountRc = 0;
        fltPreBookDays = 0;
        preBookingReason = null;
        fltPriceReason = null;
        fltRateReason = null;
        hotelMaxPrice = 0;
        isHotelBooking = null;
        hotelReason = null;
        isTrainNeedRC = null;
        isTrainBooking = null;
        gSeat = 0;
        dSeat = 0;
        commonSeat = 0;
        trainReason = null;
    }
}
