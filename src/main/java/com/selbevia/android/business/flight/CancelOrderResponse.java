package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class CancelOrderResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
