package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

public class GetCommentListResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
