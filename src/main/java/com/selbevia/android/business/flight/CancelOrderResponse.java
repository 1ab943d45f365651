package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class CancelOrderResponse extends ResponseData {
    /** 1 when the order was cancelled; otherwise cancelError says why. */
    public int isSuccess;
    public String cancelError;

    @Override
    public void clearData() {
        isSuccess = 0;
        cancelError = null;
    }
}
