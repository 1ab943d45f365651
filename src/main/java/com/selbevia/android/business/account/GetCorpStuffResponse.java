package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

public class GetCorpStuffResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
