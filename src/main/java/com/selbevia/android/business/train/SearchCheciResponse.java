package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The stops of a train, first to last.
 */
public class SearchCheciResponse extends ResponseData {
    public ArrayList<StopInfoModel> stations;

    @Override
    public void clearData() {
        stations = null;
    }
}
