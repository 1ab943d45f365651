/*
 * Passes a train search result between Android components as a Parcelable. writeToParcel flattens
 * each field, and the Parcel constructor, which CREATOR calls, reads them back. Both sides must
 * keep the same field order and types because a Parcel holds no field names, so a new field needs
 * the same position in both.
 */
package com.selbevia.android.business.train;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A train between the searched stations on one day. Dates are yyyy-MM-dd, times HH:mm, runTime
 * is in minutes. hasSeatCanBooking and firstCanBookingSeat are filled in by the app.
 */
public class TrainListModel implements Parcelable {
    public String trainNumber;
    public String trainType;
    public String departDate;
    public String departTime;
    public String arriveDate;
    public String arriveTime;
    public String fromStationName;
    public String fromStationPin;
    public String toStationName;
    public String toStationPin;
    public int runTime;
    public boolean isFirstStation;
    public boolean isLastStation;
    public ArrayList<SeatModel> seats;
    public boolean hasSeatCanBooking;
    public SeatModel firstCanBookingSeat;

    public TrainListModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; one mismatch shifts every later value.
     */
    protected TrainListModel(Parcel in) {
        trainNumber = in.readString();
        trainType = in.readString();
        departDate = in.readString();
        departTime = in.readString();
        arriveDate = in.readString();
        arriveTime = in.readString();
        fromStationName = in.readString();
        fromStationPin = in.readString();
        toStationName = in.readString();
        toStationPin = in.readString();
        runTime = in.readInt();
        // Booleans travel as ints, with 1 for true; any other value reads as false.
        isFirstStation = in.readInt() == 1;
        isLastStation = in.readInt() == 1;
        // Pairs with writeTypedList; a null list written there comes back as null.
        seats = in.createTypedArrayList(SeatModel.CREATOR);
        hasSeatCanBooking = in.readInt() == 1;
        // writeParcelable stores the class name, so reading needs a class loader that can find
        // SeatModel; a null seat reads back as null.
        firstCanBookingSeat = in.readParcelable(SeatModel.class.getClassLoader());
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trainNumber);
        dest.writeString(trainType);
        dest.writeString(departDate);
        dest.writeString(departTime);
        dest.writeString(arriveDate);
        dest.writeString(arriveTime);
        dest.writeString(fromStationName);
        dest.writeString(fromStationPin);
        dest.writeString(toStationName);
        dest.writeString(toStationPin);
        dest.writeInt(runTime);
        dest.writeInt(isFirstStation ? 1 : 0);
        dest.writeInt(isLastStation ? 1 : 0);
        dest.writeTypedList(seats);
        dest.writeInt(hasSeatCanBooking ? 1 : 0);
        // The flags are handed on to SeatModel.writeToParcel.
        dest.writeParcelable(firstCanBookingSeat, flags);
    }

    public static final Creator<TrainListModel> CREATOR = new Creator<TrainListModel>() {
        @Override
        public TrainListModel createFromParcel(Parcel in) {
            return new TrainListModel(in);
        }

        @Override
        public TrainListModel[] newArray(int size) {
            return new TrainListModel[size];
        }
    };
}
