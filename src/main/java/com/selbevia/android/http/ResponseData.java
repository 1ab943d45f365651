/*
 * Status fields common to every server answer, filled in by Gson from the JSON keys named in
 * @SerializedName.
 */
package com.selbevia.android.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class ResponseData implements Serializable {
    @Expose @SerializedName("process_status")
    public String result;
    @Expose @SerializedName("errorCode")
    public String errorCode;
    @Expose @SerializedName("errorMessage")
    public String errorMsg;
    public abstract void clearData();

    /**
     * The server's errorCode as a number, or -1 when it sends none.
     */
    public int getErrorCode() {
        try {
            // parseInt throws NumberFormatException both for null and for text such as "12a", so
            // both give -1.
            return Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
