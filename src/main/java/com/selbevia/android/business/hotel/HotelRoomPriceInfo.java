/*
 * Holds a single night's date and sale price and makes it parcelable, so it can be nested in
 * HotelsRoomPricePolicie's priceInfo list.
 */
package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The price of a room for one night (date yyyy-MM-dd) of the stay.
 */
public class HotelRoomPriceInfo implements Parcelable {
    public String date;
    public float salePrice;

    public HotelRoomPriceInfo() {
    }

    /**
     * Reads the date string before the float price, mirroring writeToParcel; swapping either side
     * would misread both fields.
     */
    protected HotelRoomPriceInfo(Parcel in) {
        date = in.readString();
        salePrice = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeFloat(salePrice);
    }

    /**
     * Lets HotelsRoomPricePolicie rebuild its priceInfo list from a Parcel.
     */
    public static final Creator<HotelRoomPriceInfo> CREATOR = new Creator<HotelRoomPriceInfo>() {
        @Override
        public HotelRoomPriceInfo createFromParcel(Parcel in) {
            return new HotelRoomPriceInfo(in);
        }

        @Override
        public HotelRoomPriceInfo[] newArray(int size) {
            return new HotelRoomPriceInfo[size];
        }
    };
}
