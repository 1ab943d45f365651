package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

/**
 * code 0: the order is placed, with the partner's tpOrderId and the backend's orderId; else msg
 * tells why.
 */
public class PlaceOrderMiutripResponse extends ResponseData {
    public int code;
    public String msg;
    public String tpOrderId;
    public long orderId;

    @Override
    public void clearData() {
        code = 0;
        msg = null;
        tpOrderId = null;
        orderId = 0;
    }
}
