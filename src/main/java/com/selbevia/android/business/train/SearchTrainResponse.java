package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

/**
 * The trains found, with the service fees per ticket: serviceFee (trip management) and
 * corpServiceFee (numeric text).
 */
public class SearchTrainResponse extends ResponseData {
    public ArrayList<TrainListModel> trains;
    public float serviceFee;
    public String corpServiceFee;

    @Override
    public void clearData() {
        trains = null;
        serviceFee = 0;
        corpServiceFee = null;
    }
}
