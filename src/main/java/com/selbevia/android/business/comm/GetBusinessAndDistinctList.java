package com.selbevia.android.business.comm;

import com.selbevia.android.business.hotel.HotelListModel;

import java.io.Serializable;

/**
 * A place to search hotels near: type 2 business area, 3 district, 0 "no limit". The list's
 * search suggestions also wrap a hotel in it (hotel set, the rest empty).
 */
public class GetBusinessAndDistinctList implements Serializable {
    public String id;
    public String name;
    public int type;
    public HotelListModel hotel;
}
