/*
 * One bank category parsed by Gson, with the PascalCase JSON keys CategoryId, CategoryName and
 * CategoryNameEn mapped onto camelCase fields.
 */
package com.selbevia.android.hotel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotelBankModel implements Serializable {

    @SerializedName("CategoryId")
    @Expose
    public int categoryId;
    @SerializedName("CategoryName")
    @Expose
    public String categoryName;
    @SerializedName("CategoryNameEn")
    @Expose
    public String categoryNameEn;
}
