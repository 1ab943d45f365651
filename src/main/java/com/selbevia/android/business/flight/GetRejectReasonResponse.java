package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class GetRejectReasonResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
