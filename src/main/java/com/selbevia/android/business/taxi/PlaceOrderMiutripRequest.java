package com.selbevia.android.business.taxi;

import com.google.gson.annotations.SerializedName;
import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

/**
 * A taxi order. The signed fields carry the partner's names; sig signs them (see the callers).
 * orderType 1 now / 2 scheduled; orderProvider 19 DiDi / 15 Yihao; expenseType 1 cost centre /
 * 2 private; payType 1 company / 2 private. startLoc and destLoc read {addr:"…",lat:…,lng:…}.
 */
public class PlaceOrderMiutripRequest extends RequestData {
    @SerializedName("actual_user_name")
    public String actualUserName;
    @SerializedName("actual_user_phone")
    public String actualUserPhone;
    @SerializedName("city_id")
    public int cityId;
    @SerializedName("cost_center_id")
    public String costCenterId;
    @SerializedName("cost_center_name")
    public String costCenterName;
    @SerializedName("dest_loc")
    public String destLoc;
    @SerializedName("order_time")
    public String orderTime;
    @SerializedName("order_type")
    public int orderType;
    @SerializedName("start_loc")
    public String startLoc;
    @SerializedName("tp_customer_phone")
    public String tpCustomerPhone;
    public String sig;
    public int expenseType;
    public int payType;
    public int orderProvider;
    public int rule;
    public String requireLevel;
    public String departureTime;
    public ArrayList<TaxiProductModel> products;
}
