package com.selbevia.android.business.flight;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city with an airport, by its three-letter code. isTitle and title mark the first row of a
 * section in the city list; only code, name and enName are parcelled.
 */
public class FlightCityModel implements Parcelable {
    public String code;
    public String name;
    public String enName;
    public String spelling;
    public String firstLetter;
    public boolean isHot;
    public boolean isTitle;
    public String title;

    public FlightCityModel() {
    }

    protected FlightCityModel(Parcel in) {
        code = in.readString();
        name = in.readString();
        enName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(enName);
    }

    public static final Creator<FlightCityModel> CREATOR = new Creator<FlightCityModel>() {
        @Override
        public FlightCityModel createFromParcel(Parcel in) {
            return new FlightCityModel(in);
        }

        @Override
        public FlightCityModel[] newArray(int size) {
            return new FlightCityModel[size];
        }
    };
}
