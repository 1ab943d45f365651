package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

/**
 * The order's status: 35 a driver took it, 311 no driver took it.
 */
public class GetStatusByOrderIdResponse extends ResponseData {
    public int status;

    @Override
    public void clearData() {
        status = 0;
    }
}
