/*
 * Cancels one hotel order, giving the id of the reason chosen.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class CancelHotelOrderRequest extends RequestData {
    public String orderId;
    public int reasonId;
}
