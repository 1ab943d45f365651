package com.selbevia.android.business.train;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A train station: siteName is its Chinese name, siteSpell its pinyin and firstChar the letter
 * of its section in the station list. Only name, siteName and siteSpell are parcelled.
 */
public class TrainCityModel implements Parcelable {
    public String name;
    public String siteName;
    public String siteSpell;
    public String firstChar;
    public boolean isHot;
    public boolean isTitle;
    public String title;

    public TrainCityModel() {
    }

    protected TrainCityModel(Parcel in) {
        name = in.readString();
        siteName = in.readString();
        siteSpell = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(siteName);
        dest.writeString(siteSpell);
    }

    public static final Creator<TrainCityModel> CREATOR = new Creator<TrainCityModel>() {
        @Override
        public TrainCityModel createFromParcel(Parcel in) {
            return new TrainCityModel(in);
        }

        @Override
        public TrainCityModel[] newArray(int size) {
            return new TrainCityModel[size];
        }
    };
}
