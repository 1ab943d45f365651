/*
 * Gives flight, hotel and train bookings their int codes 0, 1 and 2.
 */
package com.selbevia.android.enumtype;

public enum BusinessEnum {
    BUSINESS_FLIGHT(0),
    BUSINESS_HOTEL(1),
    BUSINESS_TRAIN(2);

    private final int mValue;

    BusinessEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
