package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

/**
 * Refunds the tickets of some passengers of a train order.
 */
public class PartRefundRequest extends RequestData {
    public String orderId;
    public ArrayList<String> passengerIds;
}
