package com.selbevia.android.business.taxi;

import com.google.gson.annotations.SerializedName;
import com.selbevia.android.http.RequestData;

/**
 * A page of the customer's taxi orders, signed; orderPayStatus 0 all / 1 to be paid.
 */
public class OrderListRequest extends RequestData {
    @SerializedName("tp_customer_phone")
    public String tpCustomerPhone;
    @SerializedName("order_pay_status")
    public int orderPayStatus;
    @SerializedName("page_index")
    public int pageIndex;
    @SerializedName("page_size")
    public int pageSize;
    public String sig;
}
