/*
 * Delivery address with receiver, phones, zip code and street; the region is kept twice, as
 * numeric province, city and canton ids and as their names, with addressString as a separate text
 * field.
 */
package com.selbevia.android.business.flight;

import java.io.Serializable;

public class CommonDeliveryAddressModel implements Serializable {
    public int addId;
    public String receiver;
    public String mobile;
    public String zipCode;
    public String address;
    public String tel;
    public int provinceId;
    public int cityId;
    public int cantonId;
    public String provinceName;
    public String cityName;
    public String cantonName;
    public String addressString;
    public boolean isTitle;
    public String nameFirstLetter;
}
