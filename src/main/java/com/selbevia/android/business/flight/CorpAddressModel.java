/*
 * Holds the same kinds of data as CommonDeliveryAddressModel, namely recipient, phones, zip code,
 * address, and region ids and names, but under capitalised field names; only addressString is
 * lower-case.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * A company address that tickets can be delivered to.
 */
public class CorpAddressModel implements Serializable {
    public int ID;
    public String RecipientName;
    public String Mobile;
    public String Tel;
    public String ZipCode;
    public String Address;
    public int ProvinceId;
    public int CityId;
    public int CantonId;
    public String ProvinceName;
    public String CityName;
    public String CantonName;
    public String addressString;
}
