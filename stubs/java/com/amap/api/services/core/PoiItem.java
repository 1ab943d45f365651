/*
 * Parcelling writes the fields in one fixed order, with the position as two doubles, and CREATOR
 * reads them back in that same order to rebuild the item, city and area code included.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the AMap search SDK's PoiItem: a named place. Its text (toString) is its title;
 * the city name and area code are empty (null) until set.
 */
public class PoiItem implements Parcelable {
    private final String mPoiId;
    private final LatLonPoint mLatLonPoint;
    private final String mTitle;
    private final String mSnippet;
    private String mCityName;
    private String mAdCode;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        mPoiId = poiId;
        mLatLonPoint = latLonPoint;
        mTitle = title;
        mSnippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public void setAdCode(String adCode) {
        mAdCode = adCode;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPoiId);
        dest.writeDouble(mLatLonPoint.getLatitude());
        dest.writeDouble(mLatLonPoint.getLongitude());
        dest.writeString(mTitle);
        dest.writeString(mSnippet);
        dest.writeString(mCityName);
        dest.writeString(mAdCode);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel source) {
            PoiItem item = new PoiItem(source.readString(), new LatLonPoint(source.readDouble(), source.readDouble()),
                    source.readString(), source.readString());
            item.mCityName = source.readString();
            item.mAdCode = source.readString();
            return item;
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
