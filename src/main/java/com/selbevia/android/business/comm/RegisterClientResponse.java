/*
 * Declares no fields, so clearData has nothing to reset.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

public class RegisterClientResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
