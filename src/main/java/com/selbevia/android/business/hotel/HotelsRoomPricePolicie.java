package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A price policy of a room type. isCanBook 0 = bookable; guaranteeType 1 = paid at the hotel,
 * may need a credit-card guarantee, 2 = prepaid, other = paid at the hotel without guarantee.
 * priceInfo has one entry per night; avgPrice is their mean. advDays: booking at least that many
 * days ahead; continuousType non-zero: at least continuousDays nights, continuousFreeDays of
 * them free.
 */
public class HotelsRoomPricePolicie implements Parcelable {
    public String policyName;
    public int isCanBook;
    public int guaranteeType;
    public String bedType;
    public String breakfast;
    public ArrayList<HotelRoomPriceInfo> priceInfo;
    public float avgPrice;
    public float serviceFee;
    public int advDays;
    public int continuousType;
    public int continuousDays;
    public int continuousFreeDays;
    public String roomTypeId;
    public String OTAType;
    public String OTAPolicyID;

    public HotelsRoomPricePolicie() {
    }

    protected HotelsRoomPricePolicie(Parcel in) {
        policyName = in.readString();
        isCanBook = in.readInt();
        guaranteeType = in.readInt();
        bedType = in.readString();
        breakfast = in.readString();
        priceInfo = in.createTypedArrayList(HotelRoomPriceInfo.CREATOR);
        avgPrice = in.readFloat();
        serviceFee = in.readFloat();
        advDays = in.readInt();
        continuousType = in.readInt();
        continuousDays = in.readInt();
        continuousFreeDays = in.readInt();
        roomTypeId = in.readString();
        OTAType = in.readString();
        OTAPolicyID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(policyName);
        dest.writeInt(isCanBook);
        dest.writeInt(guaranteeType);
        dest.writeString(bedType);
        dest.writeString(breakfast);
        dest.writeTypedList(priceInfo);
        dest.writeFloat(avgPrice);
        dest.writeFloat(serviceFee);
        dest.writeInt(advDays);
        dest.writeInt(continuousType);
        dest.writeInt(continuousDays);
        dest.writeInt(continuousFreeDays);
        dest.writeString(roomTypeId);
        dest.writeString(OTAType);
        dest.writeString(OTAPolicyID);
    }

    public static final Creator<HotelsRoomPricePolicie> CREATOR = new Creator<HotelsRoomPricePolicie>() {
        @Override
        public HotelsRoomPricePolicie createFromParcel(Parcel in) {
            return new HotelsRoomPricePolicie(in);
        }

        @Override
        public HotelsRoomPricePolicie[] newArray(int size) {
            return new HotelsRoomPricePolicie[size];
        }
    };
}
