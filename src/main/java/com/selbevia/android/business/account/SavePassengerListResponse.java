package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

public class SavePassengerListResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
