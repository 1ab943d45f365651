/*
 * Holds one hotel picture and makes it parcelable, so pages of pictures can travel inside
 * GetHotelImageListData.
 */
package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a hotel; roomId lists the room type ids it shows, comma-separated (empty for
 * pictures of the hotel itself).
 */
public class HotelImageModel implements Parcelable {
    public String imageUrl;
    public String imageName;
    public String roomId;

    public HotelImageModel() {
    }

    /**
     * Reads imageUrl, imageName and roomId in the same order writeToParcel writes them; a Parcel
     * keeps no field names, so that order is the only link between the two.
     */
    protected HotelImageModel(Parcel in) {
        imageUrl = in.readString();
        imageName = in.readString();
        roomId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(imageName);
        dest.writeString(roomId);
    }

    /**
     * Used by createTypedArrayList in GetHotelImageListData to rebuild each picture of its list.
     */
    public static final Creator<HotelImageModel> CREATOR = new Creator<HotelImageModel>() {
        @Override
        public HotelImageModel createFromParcel(Parcel in) {
            return new HotelImageModel(in);
        }

        @Override
        public HotelImageModel[] newArray(int size) {
            return new HotelImageModel[size];
        }
    };
}
