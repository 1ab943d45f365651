/*
 * Sends an order id plus a free-text reason for the cancellation.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class CancelOrderRequest extends RequestData {
    public String orderId;
    public String reason;
}
