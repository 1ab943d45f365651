package com.selbevia.android.business.hotel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hotel order of the order list. status 1 to 11 (1 unpaid, 3 confirmed, 4 cancelled, ...);
 * comeDate and leaveDate are "yyyy-MM-dd", orderDate "yyyy-MM-dd HH:mm:ss", arrivedAt
 * "yyyy-MM-dd HH:mm". orderType 1 is an order that cannot be cancelled in the app.
 */
public class HotelOrderModel implements Serializable {
    public String orderID;
    public int status;
    public int orderType;
    public float amount;
    public float servicePrice;
    public int hotelId;
    public String hotelName;
    public String hotelAddress;
    public String roomTypeName;
    public int roomNumber;
    public String comeDate;
    public String leaveDate;
    public String orderDate;
    public String arrivedAt;
    public String contactName;
    public String contactMobile;
    public ArrayList<HotelOrderGuest> guests;
    public String reasonCode;
    public boolean canPay;
    public boolean canCancel;
    public String payString;
    public String paySerialId;
}
