package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The ticket delivery types of a supplier, the company addresses and the self pick-up points.
 */
public class GetDeliveryTypesResponse extends ResponseData {
    public ArrayList<DeliveryModel> deliveryTypes;
    public ArrayList<CorpAddressModel> corpAddresses;
    public ArrayList<ZQAddressModel> selfTakeAddresses;

    @Override
    public void clearData() {
        deliveryTypes = null;
        corpAddresses = null;
        selfTakeAddresses = null;
    }
}
