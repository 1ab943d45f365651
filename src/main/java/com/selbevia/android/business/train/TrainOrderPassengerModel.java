package com.selbevia.android.business.train;

import java.io.Serializable;

/**
 * A passenger (one ticket) of a train order; status 1 when the ticket was refunded.
 */
public class TrainOrderPassengerModel implements Serializable {
    public String passengerId;
    public String name;
    public String cardType;
    public String cardNumber;
    public String seatNo;
    public int status;
}
