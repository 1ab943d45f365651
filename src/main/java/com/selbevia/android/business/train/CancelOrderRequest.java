/*
 * Request naming the train order to cancel by its order id.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

public class CancelOrderRequest extends RequestData {
    public String orderId;
}
