package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A DiDi city of GetCityCar: its name and the car level codes served there, comma-separated.
 */
public class CityCarModel implements Serializable {
    public String name;
    public String requireLevel;
}
