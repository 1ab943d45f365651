package com.selbevia.android.business.taxi;

import com.google.gson.annotations.SerializedName;
import com.selbevia.android.http.RequestData;

/**
 * The driver of the order with the partner's order id (tpOrderId), signed like
 * GetStatusByOrderIdRequest.
 */
public class GetDriverByOrderIdRequest extends RequestData {
    @SerializedName("order_id")
    public String orderId;
    public String sig;
}
