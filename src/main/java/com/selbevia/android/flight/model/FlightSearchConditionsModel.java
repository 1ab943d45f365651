/*
 * Holds flight search conditions and moves them between Android components as a Parcelable. The
 * constructor fills in defaults, writeToParcel flattens the fields in a fixed order, and CREATOR
 * reads them back in the same order into a freshly constructed object. Anything that is not
 * written keeps its constructor default. Adding, removing or reordering a write without the
 * matching read shifts every later value.
 */
package com.selbevia.android.flight.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.Date;

public class FlightSearchConditionsModel implements Parcelable {

    public boolean isSingleTrip;

    public FlightCityModel departCity;
    public FlightCityModel arriveCity;

    public FlightCityModel defaultDCity;
    public FlightCityModel defaultACity;

    public DateTime departDate;
    public DateTime backDate;

    public boolean isForPublic;

    public boolean isForSelf;

    public boolean hasPolicy;

    public String classNo;

    public int policyLowestPrice;
    public String policyDesc;

    public String isFltBooking;
    public String isNeedFltRC;
    public String insurancePolicy;

    /**
     * Defaults are one-way, public, for self, policy on, an empty class, departure today and a
     * fixed pair of default cities; departCity and arriveCity stay null.
     */
    public FlightSearchConditionsModel() {
        isSingleTrip = true;
        isForPublic = true;
        isForSelf = true;
        hasPolicy = true;
        classNo = "";

        departDate = new DateTime(DateUtils.formatDate(new Date()));
        // The return date starts one day after departure; for example, departing on the 10th gives
        // a return on the 11th.
        backDate = departDate.plusDays(1);

        defaultDCity = new FlightCityModel();
        defaultDCity.code = "SHA";
        defaultDCity.name = "上海";
        defaultDCity.enName = "Shanghai";

        defaultACity = new FlightCityModel();
        defaultACity.code = "PEK";
        defaultACity.name = "北京";
        defaultACity.enName = "Beijing";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(departCity, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(arriveCity, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        // Booleans are written inverted, 0 for true and 1 for false, to match the == 0 checks in
        // createFromParcel.
        dest.writeInt(isSingleTrip ? 0 : 1);

        // departDate
        dest.writeString(departDate.format("YYYY-MM-DD"));

        dest.writeInt(isForPublic ? 0 : 1);
        dest.writeInt(isForSelf ? 0 : 1);
        dest.writeInt(hasPolicy ? 0 : 1);
        // backDate
        if (!isSingleTrip) {
            // The return date is written only for round trips. The reader uses the isSingleTrip it
            // has just read to decide whether to read it, so that flag must be written before this
            // point.
            dest.writeString(backDate.format("YYYY-MM-DD"));
        }

        // defaultDCity and defaultACity are never written; the reader gets them again from the
        // constructor.
        dest.writeInt(policyLowestPrice);
        dest.writeString(policyDesc);
        dest.writeString(isFltBooking);
        dest.writeString(classNo);
        dest.writeString(isNeedFltRC);
        dest.writeString(insurancePolicy);
    }

    //Parcelable接口所需的CREATOR成员
    public static final Parcelable.Creator<FlightSearchConditionsModel> CREATOR = new Parcelable.Creator<FlightSearchConditionsModel>() {

        @Override
        public FlightSearchConditionsModel createFromParcel(Parcel source) {
            // Because it starts from the constructor, a rebuilt one-way search has a backDate of
            // the day after the day it is rebuilt, not one based on the restored departDate.
            FlightSearchConditionsModel flightSearchConditionsModel = new FlightSearchConditionsModel();

            flightSearchConditionsModel.departCity =  source.readParcelable(FlightCityModel.class.getClassLoader());
            flightSearchConditionsModel.arriveCity = source.readParcelable(FlightCityModel.class.getClassLoader());

            boolean isSingleTrip = (source.readInt() == 0);
            flightSearchConditionsModel.isSingleTrip = isSingleTrip;

            String aDateStr = source.readString();
            // departDate comes back at day precision only, because it was written with the
            // YYYY-MM-DD pattern.
            flightSearchConditionsModel.departDate = new DateTime(aDateStr);

            flightSearchConditionsModel.isForPublic = (source.readInt() == 0);
            flightSearchConditionsModel.isForSelf = (source.readInt() == 0);
            flightSearchConditionsModel.hasPolicy = (source.readInt() == 0);

            if (!isSingleTrip) {
                String bDateStr = source.readString();
                flightSearchConditionsModel.backDate = new DateTime(bDateStr);
            }

            flightSearchConditionsModel.policyLowestPrice = source.readInt();
            flightSearchConditionsModel.policyDesc = source.readString();
            flightSearchConditionsModel.isFltBooking = source.readString();
            flightSearchConditionsModel.classNo = source.readString();
            flightSearchConditionsModel.isNeedFltRC = source.readString();
            flightSearchConditionsModel.insurancePolicy = source.readString();

            return flightSearchConditionsModel;
        }

        @Override
        public FlightSearchConditionsModel[] newArray(int size) {
            return new FlightSearchConditionsModel[size];
        }
    };
}
