package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

import java.util.ArrayList;

public class ChangeTicketRequest extends RequestData {
    public String orderId;
    public ArrayList<PassengerAppleChangeModel> passengers;
    public String expDate;
    /** "" any time, or "0" to "6", a time slot of the day. */
    public String expTime;
    /** Airline code, or "" for any. */
    public String expAirline;
    /** "", "Y" or "CF". */
    public String expClass;
    public String note;
}
