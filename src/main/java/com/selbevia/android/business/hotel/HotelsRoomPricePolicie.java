package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelsRoomPricePolicie implements Parcelable {

    public HotelsRoomPricePolicie() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<HotelsRoomPricePolicie> CREATOR = new Creator<HotelsRoomPricePolicie>() {
        @Override
        public HotelsRoomPricePolicie createFromParcel(Parcel in) {
            return new HotelsRoomPricePolicie();
        }

        @Override
        public HotelsRoomPricePolicie[] newArray(int size) {
            return new HotelsRoomPricePolicie[size];
        }
    };
}
