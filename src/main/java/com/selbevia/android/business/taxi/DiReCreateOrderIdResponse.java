package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

/**
 * errno 0: sent again; else errmsg tells why.
 */
public class DiReCreateOrderIdResponse extends ResponseData {
    public int errno;
    public String errmsg;

    @Override
    public void clearData() {
        errno = 0;
        errmsg = null;
    }
}
