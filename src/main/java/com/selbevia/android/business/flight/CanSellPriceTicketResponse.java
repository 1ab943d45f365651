package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class CanSellPriceTicketResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
