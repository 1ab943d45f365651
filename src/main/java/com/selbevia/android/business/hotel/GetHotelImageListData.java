/*
 * Holds one page of hotel pictures and lets it travel between Android components through a Parcel;
 * the picture list is written and rebuilt with HotelImageModel's own creator.
 */
package com.selbevia.android.business.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One page of a hotel's pictures.
 */
public class GetHotelImageListData implements Parcelable {
    public int page;
    public int totalPage;
    public ArrayList<HotelImageModel> hotelImages;

    public GetHotelImageListData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: page, totalPage, then the typed list;
     * changing one side without the other mixes up the fields.
     */
    protected GetHotelImageListData(Parcel in) {
        page = in.readInt();
        totalPage = in.readInt();
        hotelImages = in.createTypedArrayList(HotelImageModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(totalPage);
        dest.writeTypedList(hotelImages);
    }

    public static final Creator<GetHotelImageListData> CREATOR = new Creator<GetHotelImageListData>() {
        @Override
        public GetHotelImageListData createFromParcel(Parcel in) {
            return new GetHotelImageListData(in);
        }

        @Override
        public GetHotelImageListData[] newArray(int size) {
            return new GetHotelImageListData[size];
        }
    };
}
