package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A DiDi car level with its estimated fare for the trip: code is the level (requireLevel), price
 * the estimate in yuan, normalUnitPrice the fare per kilometre.
 */
public class CityCarLevel implements Serializable {
    public int code;
    public String name;
    public int price;
    public double normalUnitPrice;
}
