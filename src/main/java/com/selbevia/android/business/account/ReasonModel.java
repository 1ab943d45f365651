/*
 * Wraps a single reason code string so it can be passed both as a Serializable and as a
 * Parcelable.
 */
package com.selbevia.android.business.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One policy-violation reason. Serializable inside CorpPolicyResponse, Parcelable inside the
 * search conditions.
 */
public class ReasonModel implements Serializable, Parcelable {
    public String reasonCode;

    public ReasonModel() {
    }

    /**
     * Reads back the one string that writeToParcel writes; any new field must be written and read
     * in the same order.
     */
    protected ReasonModel(Parcel in) {
        reasonCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reasonCode);
    }

    /**
     * Static CREATOR that Android looks up to rebuild ReasonModel objects and arrays from a
     * parcel.
     */
    public static final Creator<ReasonModel> CREATOR = new Creator<ReasonModel>() {
        @Override
        public ReasonModel createFromParcel(Parcel in) {
            return new ReasonModel(in);
        }

        @Override
        public ReasonModel[] newArray(int size) {
            return new ReasonModel[size];
        }
    };
}
