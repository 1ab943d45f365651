/*
 * Credit card and cardholder details held as plain strings. With no @SerializedName, the JSON keys
 * are the field names, e.g. cardNumber. @Expose only has an effect with a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.selbevia.android.hotel.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CreditCardInfoModel implements Serializable {
    @Expose
    public String cardType;//信用卡类型
    @Expose
    public String cardNumber;//信用卡卡号
    @Expose
    public String valiCode;//验证码
    @Expose
    public String masterMobileNumber;//持卡人电话
    @Expose
    public String periodDate;//有效期
    @Expose
    public String masterName;//持卡人姓名

    @Expose
    public String certificatesNumber;//证件号
    @Expose
    public String certificatesType;//证件类型

}
