/*
 * Asks for the rooms of one hotel for given stay dates, price range, city and prepaid filter;
 * hotelId is text here.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class HotelRoomSearchRequest extends RequestData {
    public String hotelId;
    public String checkInDate;
    public String checkOutDate;
    public int priceLow;
    public int priceHigh;
    public int cityId;
    public boolean isPrePay;
}
