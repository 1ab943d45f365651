package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * Ticket delivery of an order; IsNeed 1 with a DeliverType (DeliveryModel.id), or -1 for none.
 */
public class FlightDeliveryModel implements Serializable {
    public int IsNeed;
    public int DeliverType;
    public int Province;
    public int City;
    public int Canton;
    public String Address;
    public String ZipCode;
    public String RecipientName;
    public int AddID;
    public String Tel;
    public String Mobile;
}
