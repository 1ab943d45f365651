/*
 * Returns a single GUID string; clearData resets it to null.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

public class ToFindPasswordResponse extends ResponseData {
    public String GUID;

    @Override
    public void clearData() {
        GUID = null;
    }
}
