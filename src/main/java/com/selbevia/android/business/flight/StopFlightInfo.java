package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * Sent with flightNo and takeOffDate; comes back with flightNo and the stop in stopItem.
 */
public class StopFlightInfo implements Serializable {
    public String flightNo;
    public String takeOffDate;
    public FlightStopModel stopItem;
}
