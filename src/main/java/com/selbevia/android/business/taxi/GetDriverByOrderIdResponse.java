package com.selbevia.android.business.taxi;

import com.selbevia.android.http.ResponseData;

/**
 * The driver who took the order: name, phone, car and plate, and where the driver is now.
 */
public class GetDriverByOrderIdResponse extends ResponseData {
    public String driverName;
    public String driverPhone;
    public String driverCarType;
    public String driverCard;
    public double driverLat;
    public double driverLng;

    @Override
    public void clearData() {
        driverName = null;
        driverPhone = null;
        driverCarType = null;
        driverCard = null;
        driverLat = 0;
        driverLng = 0;
    }
}
