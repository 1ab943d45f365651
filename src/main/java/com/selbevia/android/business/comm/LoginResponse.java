/*
 * Returns a token string after login; clearData resets it to null.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

public class LoginResponse extends ResponseData {
    public String token;

    @Override
    public void clearData() {
        token = null;
    }
}
