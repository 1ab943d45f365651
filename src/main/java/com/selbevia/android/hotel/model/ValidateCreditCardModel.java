/*
 * Gson-mapped result of a credit card check. ErrorCode, ExceptionMessage, IsNeedVerifyCode and
 * IsValid all arrive as strings, so callers compare text rather than booleans.
 */
package com.selbevia.android.hotel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateCreditCardModel implements Serializable {

    @SerializedName("ErrorCode")
    @Expose
    public String errorCode;
    @SerializedName("ExceptionMessage")
    @Expose
    public String exceptionMessage;
    @SerializedName("IsNeedVerifyCode")
    @Expose
    public String isNeedVerifyCode;
    @SerializedName("IsValid")
    @Expose
    public String isValid;
}
