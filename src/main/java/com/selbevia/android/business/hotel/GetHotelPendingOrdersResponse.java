/*
 * Defines no fields of its own, so clearData has nothing to reset.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

public class GetHotelPendingOrdersResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
