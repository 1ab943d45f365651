package com.selbevia.android.business.taxi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A taxi city. Yihao cities come from the app's taxi city table (cityId, name, enName = pinyin);
 * DiDi cities from GetCityCar (cityId, name, cityCarLevel = the car levels served, enNameDiDi =
 * the index letter). isTitle/title mark the first city of a letter in the city list.
 */
public class TaxiCityModel implements Parcelable, Serializable {
    public int cityId;
    public String name;
    public String enName;
    public String enNameDiDi;
    public String cityCarLevel;
    public boolean isTitle;
    public String title;

    public TaxiCityModel() {
    }

    protected TaxiCityModel(Parcel in) {
        cityId = in.readInt();
        name = in.readString();
        enName = in.readString();
        enNameDiDi = in.readString();
        cityCarLevel = in.readString();
        isTitle = in.readByte() != 0;
        title = in.readString();
    }

    /** The upper-case first letter of the pinyin name. */
    public String getFirstLetter() {
        return enName.substring(0, 1).toUpperCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityId);
        dest.writeString(name);
        dest.writeString(enName);
        dest.writeString(enNameDiDi);
        dest.writeString(cityCarLevel);
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeString(title);
    }

    public static final Creator<TaxiCityModel> CREATOR = new Creator<TaxiCityModel>() {
        @Override
        public TaxiCityModel createFromParcel(Parcel in) {
            return new TaxiCityModel(in);
        }

        @Override
        public TaxiCityModel[] newArray(int size) {
            return new TaxiCityModel[size];
        }
    };
}
