package com.selbevia.android.business.train;

import java.io.Serializable;

/**
 * The train and seat of an order; runTime is minutes as text, seatPrice yuan as text.
 */
public class TrainOrderRoute implements Serializable {
    public String trainNumber;
    public String trainTypeName;
    public String fromStationName;
    public String fromStationPin;
    public String depDate;
    public String depTime;
    public String toStationName;
    public String toStationPin;
    public String arrDate;
    public String arriveTime;
    public String runTime;
    public int seatId;
    public String seatName;
    public String seatPrice;
}
