package com.selbevia.android.helper;

import java.util.Arrays;

/**
 * Taxi booking rights of the logged-in user.
 */
public class TaxiHelper {
    private static final String BUSINESS_TAXI = "3";

    /**
     * True when orderRange (the user's bookable businesses, "0,1,2,3") lists taxis, so rides may
     * be billed to the company.
     */
    public static boolean hasBookingAccess(String orderRange) {
        return orderRange != null && Arrays.asList(orderRange.split(",")).contains(BUSINESS_TAXI);
    }
}
