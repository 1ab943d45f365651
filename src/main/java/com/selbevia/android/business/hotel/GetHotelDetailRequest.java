/*
 * Asks for the description of the hotel with hotelId.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class GetHotelDetailRequest extends RequestData {
    public int hotelId;
}
