/*
 * Wraps a single CanSellPriceTicketModel in data; clearData sets it to null.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class CanSellPriceTicketResponse extends ResponseData {
    public CanSellPriceTicketModel data;

    @Override
    public void clearData() {
        data = null;
    }
}
