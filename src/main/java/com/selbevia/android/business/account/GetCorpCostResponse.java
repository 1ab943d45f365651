/*
 * Response carrying a list of CostCenterModel entries; clearData resets that list to null.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetCorpCostResponse extends ResponseData {
    public ArrayList<CostCenterModel> costCenters;

    @Override
    public void clearData() {
        costCenters = null;
    }
}
