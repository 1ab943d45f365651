package com.selbevia.android.business.hotel;

import java.io.Serializable;

/**
 * A hotel of the search list. latitude/longitude are decimal degrees as text; distance is filled
 * in by the app for nearby searches.
 */
public class HotelListModel implements Serializable {
    public int hotelId;
    public int hotelIdTC;
    public String hotelName;
    public String address;
    public String img;
    public float lowestPrice;
    public String score;
    public String starRated;
    public int cityId;
    public String latitude;
    public String longitude;
    public String distance;
}
