/*
 * Holds the train search and booking conditions: departure and arrival cities, departure date,
 * public and self flags, a selected reason and seat-policy values. A new instance defaults to a
 * Shanghai-to-Beijing trip departing today. It moves between Android components as a Parcelable,
 * so writeToParcel and the CREATOR must write and read fields in exactly the same order. Only
 * departCity and arriveCity cross the parcel; fromCity, toCity and trainReason are not written.
 */
package com.selbevia.android.train.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;

public class TrainConditionModel implements Parcelable {

    /**
     * fromCity and departCity start as the same object, as do toCity and arriveCity, so a change
     * made through one name shows through the other until either is reassigned.
     */
    public TrainCityModel fromCity;
    public TrainCityModel departCity;
    public TrainCityModel toCity;
    public TrainCityModel arriveCity;
    public DateTime departDate;
    public boolean isForPublic = true;
    public boolean isForSelf = true;

    public ArrayList<ReasonModel> trainReason;
    public String selectedReasonCode;

    public String policyName;
    public boolean isTrainNeedRc;
    public int policyGSeat;
    public int policyDSeat;
    public int policyCSeat;
    public String isTrainBooking;

    public TrainConditionModel() {
        fromCity = new TrainCityModel();
        fromCity.siteName = "上海";
        fromCity.siteSpell = "shanghai";
        departCity = fromCity;
        toCity = new TrainCityModel();
        toCity.siteName = "北京";
        toCity.siteSpell = "beijing";
        arriveCity = toCity;

        // Starts on today's date, formatted by DateUtils into a string that date4j's DateTime
        // parses.
        departDate = new DateTime(DateUtils.formatDate(new Date()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString((departCity.siteName));
        dest.writeString((departCity.siteSpell));
        dest.writeString((arriveCity.siteName));
        dest.writeString((arriveCity.siteSpell));
        dest.writeString(departDate.format("YYYY-MM-DD"));
        // Booleans are encoded inverted, 0 for true and 1 for false, and createFromParcel reads
        // them back the same way.
        dest.writeInt(isForPublic ? 0 : 1);
        dest.writeInt(isForSelf ? 0 : 1);
        dest.writeString(selectedReasonCode);
        dest.writeString(policyName);
        dest.writeInt(isTrainNeedRc ? 0 : 1);
        dest.writeInt(policyGSeat);
        dest.writeInt(policyDSeat);
        dest.writeInt(policyCSeat);
        dest.writeString(isTrainBooking);
    }

    public static final Parcelable.Creator<TrainConditionModel> CREATOR = new Parcelable.Creator<TrainConditionModel>() {
        @Override
        public TrainConditionModel createFromParcel(Parcel source) {
            TrainConditionModel trainConditionModel = new TrainConditionModel();
            // The no-argument constructor first builds the default cities, and then departCity and
            // arriveCity are replaced by fresh objects. On the receiving side fromCity and toCity
            // therefore keep the Shanghai and Beijing defaults and no longer share objects with
            // them.
            trainConditionModel.departCity = new TrainCityModel();
            trainConditionModel.departCity.siteName = source.readString();
            trainConditionModel.departCity.siteSpell = source.readString();
            trainConditionModel.arriveCity = new TrainCityModel();
            trainConditionModel.arriveCity.siteName = source.readString();
            trainConditionModel.arriveCity.siteSpell = source.readString();
            trainConditionModel.departDate = new DateTime(source.readString());
            trainConditionModel.isForPublic = (source.readInt() == 0);
            trainConditionModel.isForSelf = (source.readInt() == 0);
            trainConditionModel.selectedReasonCode = source.readString();
            trainConditionModel.policyName = source.readString();
            // Equivalent to readInt() == 0, matching the inverted encoding used for the other
            // flags.
            trainConditionModel.isTrainNeedRc = !(source.readInt()!=0);
            trainConditionModel.policyGSeat = source.readInt();
            trainConditionModel.policyDSeat = source.readInt();
            trainConditionModel.policyCSeat = source.readInt();
            trainConditionModel.isTrainBooking = source.readString();
            return trainConditionModel;
        }

        @Override
        public TrainConditionModel[] newArray(int size) {
            return null;
        }
    };

}
