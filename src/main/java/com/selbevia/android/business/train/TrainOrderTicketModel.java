package com.selbevia.android.business.train;

import java.io.Serializable;

/**
 * The tickets of one train and seat class of an order. departDate and arriveDate hold epoch
 * milliseconds in brackets; times are HH:mm.
 */
public class TrainOrderTicketModel implements Serializable {
    public String trainNumber;
    public String orgSeatName;
    public int ticketQuatity;
    public float ticketOrgUnitPrice;
    public String fromStation;
    public String toStation;
    public String departDate;
    public String departTime;
    public String arriveDate;
    public String arriveTime;
    public String rcCode;
}
