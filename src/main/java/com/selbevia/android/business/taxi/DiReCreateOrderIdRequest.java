package com.selbevia.android.business.taxi;

import com.selbevia.android.http.RequestData;

/**
 * Sends an order no driver took (the backend's order id) to the drivers again.
 */
public class DiReCreateOrderIdRequest extends RequestData {
    public String phone;
    public String orderId;
}
