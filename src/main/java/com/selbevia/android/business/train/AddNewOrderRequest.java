package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

/**
 * A train order. departCity and arriveCity are {station name, pinyin}; feeType "PUB" (business
 * trip) or "OWN"; bookingType "self" or "other"; rCCode1 the reason for a seat above the policy.
 */
public class AddNewOrderRequest extends RequestData {
    public String[] departCity;
    public String[] arriveCity;
    public String departDate;
    public String feeType;
    public String policyID;
    public String policyUID;
    public String bookingType;
    public String rCCode1;
    public TrainOrderContactor contactor;
    public TrainOrderRoute route;
    public ArrayList<TrainPassengerModel> passengers;
}
