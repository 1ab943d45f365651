/*
 * Identity document record that can travel both by Java serialization and through Android parcels,
 * so its four fields must stay in step between the two paths.
 */
package com.selbevia.android.business.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One identity document. Passed as a Serializable extra on its own and in Parcelable lists.
 */
public class IDCardModel implements Serializable, Parcelable {
    public int cardType;
    public String cardNumber;
    public String isDefault;
    public String cardExpireString;

    public IDCardModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to be added
     * at the same position in both methods, or every later value is read into the wrong field.
     */
    protected IDCardModel(Parcel in) {
        cardType = in.readInt();
        cardNumber = in.readString();
        isDefault = in.readString();
        cardExpireString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardType);
        dest.writeString(cardNumber);
        dest.writeString(isDefault);
        dest.writeString(cardExpireString);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single objects and arrays from a
     * parcel.
     */
    public static final Creator<IDCardModel> CREATOR = new Creator<IDCardModel>() {
        @Override
        public IDCardModel createFromParcel(Parcel in) {
            return new IDCardModel(in);
        }

        @Override
        public IDCardModel[] newArray(int size) {
            return new IDCardModel[size];
        }
    };
}
