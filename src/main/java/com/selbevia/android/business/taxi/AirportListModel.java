package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * An airport of a taxi city, with its position.
 */
public class AirportListModel implements Serializable {
    public String name;
    public double lat;
    public double lng;
}
