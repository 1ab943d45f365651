package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

/**
 * Hotel search: a city (cityID) or, with cityID 0, a circle of radius metres around
 * latitude/longitude. feeType 1 business / 2 private, reserveType 1 self / 2 others; sortBy 9
 * recommended, 1 price ascending, 2 price descending; locationType 2 business area, 3 district.
 */
public class HotelListSearchRequest extends RequestData {
    public int feeType;
    public int reserveType;
    public int cityID;
    public String latitude;
    public String longitude;
    public String hotelPostion;
    public String hotelPostionId;
    public int locationType;
    public String checkInDate;
    public String checkOutDate;
    public int priceLow;
    public int priceHigh;
    public int page;
    public String hotelKeyWord;
    public int sortBy;
    public String facility;
    public boolean isPrePay;
    public int radius;
    public String starRated;
}
