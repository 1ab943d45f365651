/*
 * Returns the bank list as a GetBanksListModel from the hotel model package; clearData sets it to
 * null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.hotel.model.GetBanksListModel;
import com.selbevia.android.http.ResponseData;

public class GeteLongCooperativeBanksResponse extends ResponseData {
    public GetBanksListModel data;

    @Override
    public void clearData() {
        data = null;
    }
}
