/*
 * Response holding a list of GetInsuranceModel insurance products; clearData resets that list to
 * null.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetInsuranceResponse extends ResponseData {
    public ArrayList<GetInsuranceModel> insurances;

    @Override
    public void clearData() {
        insurances = null;
    }
}
