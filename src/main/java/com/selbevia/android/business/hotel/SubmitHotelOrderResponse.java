package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

/**
 * The placed order's number (serialId) and, for prepaid orders, what the payment needs.
 */
public class SubmitHotelOrderResponse extends ResponseData {
    public String serialId;
    public String paySerialId;
    public String payString;

    @Override
    public void clearData() {
        serialId = null;
        paySerialId = null;
        payString = null;
    }
}
