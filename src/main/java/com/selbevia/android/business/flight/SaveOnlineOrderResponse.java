/*
 * Returns the outcome of placing a flight order: its id, amount, payment serial and pay string,
 * and the orders created; clearData resets each field, amount to 0.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class SaveOnlineOrderResponse extends ResponseData {
    public String returnID;
    public double amount;
    public String paySerialId;
    public String payString;
    public ArrayList<FlightOrderModel> orderList;

    @Override
    public void clearData() {
        returnID = null;
        amount = 0;
        paySerialId = null;
        payString = null;
        orderList = null;
    }
}
