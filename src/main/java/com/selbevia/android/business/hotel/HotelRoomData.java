package com.selbevia.android.business.hotel;

import java.util.ArrayList;

/**
 * The rooms of one hotel.
 */
public class HotelRoomData {
    public ArrayList<HotelRoomModel> rooms;
}
