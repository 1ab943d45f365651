/*
 * Returns the reviews as HotelCommentListModel items; clearData sets the list back to null.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class GetCommentListResponse extends ResponseData {
    public ArrayList<HotelCommentListModel> data;

    @Override
    public void clearData() {
        data = null;
    }
}
