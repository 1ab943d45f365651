package com.selbevia.android.business.taxi;

import com.google.gson.annotations.SerializedName;
import com.selbevia.android.http.RequestData;

/**
 * Cancels the order with the backend's order id, signed; orderProvider 19 DiDi / 15 Yihao.
 */
public class CancelOrderTimelyRequest extends RequestData {
    @SerializedName("order_id")
    public long orderId;
    @SerializedName("tp_customer_phone")
    public String tpCustomerPhone;
    public int orderProvider;
    public String sig;
}
