/*
 * Result of placing a train order: a success flag, the order number, and the payment serial and
 * pay string for paying it.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

public class AddNewOrderResponse extends ResponseData {
    public boolean isSuccess;
    public String orderId;
    public String paySerialId;
    public String payString;

    @Override
    public void clearData() {
        isSuccess = false;
        orderId = null;
        paySerialId = null;
        payString = null;
    }
}
