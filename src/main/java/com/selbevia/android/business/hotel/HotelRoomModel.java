/*
 * Holds one room type of a hotel with its price policies and makes it parcelable, so it can be
 * handed between Android components. The Parcel constructor and writeToParcel must keep the same
 * field order, including the two ints roomOTAType and noSmoking placed between the strings. The
 * policies are nested through HotelsRoomPricePolicie's creator, which in turn nests each night's
 * HotelRoomPriceInfo.
 */
package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A room type of a hotel with its price policies. roomOTAType 10: orders name the policy's
 * roomTypeId instead of the room's. noSmoking: 1 non-smoking room, 2 non-smoking on request,
 * 0 smoking allowed.
 */
public class HotelRoomModel implements Parcelable {
    public String roomName;
    public String roomTypeId;
    public int roomOTAType;
    public String bed;
    public String addBedDesc;
    public String broadbandDesc;
    public int noSmoking;
    public String bedWidth;
    public String area;
    public String floor;
    public String ownBathDesc;
    public String imageUrl;
    public ArrayList<HotelsRoomPricePolicie> pricePolicies;

    public HotelRoomModel() {
    }

    /**
     * Reads the twelve plain fields in writeToParcel's order; a new field must be inserted at the
     * same position on both sides, or every later read gets the wrong value.
     */
    protected HotelRoomModel(Parcel in) {
        roomName = in.readString();
        roomTypeId = in.readString();
        roomOTAType = in.readInt();
        bed = in.readString();
        addBedDesc = in.readString();
        broadbandDesc = in.readString();
        noSmoking = in.readInt();
        bedWidth = in.readString();
        area = in.readString();
        floor = in.readString();
        ownBathDesc = in.readString();
        imageUrl = in.readString();
        // Rebuilds the policy list with HotelsRoomPricePolicie.CREATOR, matching writeTypedList at
        // the end of writeToParcel.
        pricePolicies = in.createTypedArrayList(HotelsRoomPricePolicie.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomName);
        dest.writeString(roomTypeId);
        dest.writeInt(roomOTAType);
        dest.writeString(bed);
        dest.writeString(addBedDesc);
        dest.writeString(broadbandDesc);
        dest.writeInt(noSmoking);
        dest.writeString(bedWidth);
        dest.writeString(area);
        dest.writeString(floor);
        dest.writeString(ownBathDesc);
        dest.writeString(imageUrl);
        dest.writeTypedList(pricePolicies);
    }

    public static final Creator<HotelRoomModel> CREATOR = new Creator<HotelRoomModel>() {
        @Override
        public HotelRoomModel createFromParcel(Parcel in) {
            return new HotelRoomModel(in);
        }

        @Override
        public HotelRoomModel[] newArray(int size) {
            return new HotelRoomModel[size];
        }
    };
}
