/*
 * Wraps the parcelable page of pictures; clearData sets it to null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

public class GetHotelImageListResponse extends ResponseData {
    public GetHotelImageListData data;

    @Override
    public void clearData() {
        data = null;
    }
}
