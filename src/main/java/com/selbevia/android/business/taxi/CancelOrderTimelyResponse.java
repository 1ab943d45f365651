/*
 * Result of a taxi cancel request, read into code and msg; clearData returns both to defaults.
 */
package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

/**
 * code 0: cancelled; else msg tells why.
 */
public class CancelOrderTimelyResponse extends ResponseData {
    public int code;
    public String msg;

    @Override
    public void clearData() {
        code = 0;
        msg = null;
    }
}
