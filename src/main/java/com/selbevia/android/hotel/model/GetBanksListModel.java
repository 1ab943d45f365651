/*
 * Gson-mapped response wrapper whose JSON key Banks holds the list of HotelBankModel entries.
 */
package com.selbevia.android.hotel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBanksListModel implements Serializable {


    @SerializedName("Banks")
    @Expose
    public ArrayList<HotelBankModel> banks;

}
