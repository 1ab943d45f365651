/*
 * Asks for the guarantee rule of one hotel room type and price policy over the given check-in and
 * check-out dates.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

/**
 * pricePolicyId is the policy's OTAPolicyID.
 */
public class GetGuaranteePolicyRequest extends RequestData {
    public String checkInDate;
    public String checkOutDate;
    public int hotelId;
    public String roomTypeId;
    public String pricePolicyId;
}
