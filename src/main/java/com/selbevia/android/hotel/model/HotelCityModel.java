/*
 * A row in a city list: either a real city with id, name and spelling, or a header row made by the
 * one-argument constructor. It can be passed as a Parcelable, but only part of its state survives
 * that trip.
 */
package com.selbevia.android.hotel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelCityModel implements Parcelable {
    public String title;
    public String name;
    public int id;
    public boolean isTitle;
    public boolean isHot;
    public String spelling;
    public String firstLetter;

    public HotelCityModel() {
    }

    /**
     * The argument goes into name, not title, so a header row shows its text through name and
     * title stays null.
     */
    public HotelCityModel(String title) {
        this.name = title;
        isTitle = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name and spelling are parcelled, in this order, and createFromParcel must read
        // them back in the same order. title, isTitle, isHot and firstLetter come back as null or
        // false.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.spelling);
    }

    public static final Parcelable.Creator<HotelCityModel> CREATOR = new Parcelable.Creator<HotelCityModel>() {
        @Override
        public HotelCityModel createFromParcel(Parcel source) {
            HotelCityModel model = new HotelCityModel();
            model.id = source.readInt();
            model.name = source.readString();
            model.spelling = source.readString();
            return model;
        }

        @Override
        public HotelCityModel[] newArray(int size) {
            return new HotelCityModel[size];
        }
    };
}
