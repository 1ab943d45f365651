/*
 * Response saying whether a payment password is set; clearData resets it to false.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

public class GetCorpPayInfoResponse extends ResponseData {
    public boolean hasPayPassword;

    @Override
    public void clearData() {
        hasPayPassword = false;
    }
}
