package com.selbevia.android.business.comm;

import com.selbevia.android.http.ResponseData;

public class GetBusinessAndDistinctByNameResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
