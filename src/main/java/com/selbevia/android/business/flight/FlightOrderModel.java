package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A flight order; timeADTK is the time by which it must be paid for the tickets to be issued.
 */
public class FlightOrderModel implements Serializable {
    public String timeADTK;
}
