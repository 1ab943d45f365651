package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class GetDeliveryTypesResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
