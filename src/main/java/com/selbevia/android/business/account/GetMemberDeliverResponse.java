/*
 * Response carrying delivery addresses as a list of CommonDeliveryAddressModel entries; clearData
 * drops the whole list by setting it to null.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetMemberDeliverResponse extends ResponseData {
    public ArrayList<CommonDeliveryAddressModel> deliverys;

    @Override
    public void clearData() {
        deliverys = null;
    }
}
