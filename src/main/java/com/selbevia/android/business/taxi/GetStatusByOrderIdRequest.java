package com.selbevia.android.business.taxi;

import com.google.gson.annotations.SerializedName;
import com.selbevia.android.http.RequestData;

/**
 * The status of the order with the partner's order id (tpOrderId), signed.
 */
public class GetStatusByOrderIdRequest extends RequestData {
    @SerializedName("order_id")
    public String orderId;
    public String sig;
}
