package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class SaveApplyRefundRequest extends RequestData {
    public String orderId;
    /** Ids of the order passengers whose tickets are refunded. */
    public int[] passengers;
    public String remark;
}
