/*
 * Holds the city where a flight makes a stop.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

public class FlightStopModel implements Serializable {
    public String city;
}
