package com.selbevia.android.business.train;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A seat class of a train. seatPrice is the fare in yuan as text; seatBookable 1 means it is
 * sold; seatYupiao is the count of tickets left ("0" or "" when none).
 */
public class SeatModel implements Parcelable {
    public int seatId;
    public String seatName;
    public String seatPrice;
    public int seatBookable;
    public String seatYupiao;

    public SeatModel() {
    }

    protected SeatModel(Parcel in) {
        seatId = in.readInt();
        seatName = in.readString();
        seatPrice = in.readString();
        seatBookable = in.readInt();
        seatYupiao = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatId);
        dest.writeString(seatName);
        dest.writeString(seatPrice);
        dest.writeInt(seatBookable);
        dest.writeString(seatYupiao);
    }

    public static final Creator<SeatModel> CREATOR = new Creator<SeatModel>() {
        @Override
        public SeatModel createFromParcel(Parcel in) {
            return new SeatModel(in);
        }

        @Override
        public SeatModel[] newArray(int size) {
            return new SeatModel[size];
        }
    };
}
