package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's RegeocodeAddress. As in the SDK, a municipality (Beijing,
 * Shanghai...) has an empty city and its name as the province, and a position with no known
 * address has empty fields.
 */
public class RegeocodeAddress {
    private final String mFormatAddress;
    private final String mCity;
    private final String mProvince;

    RegeocodeAddress(String formatAddress, String city, String province) {
        mFormatAddress = formatAddress;
        mCity = city;
        mProvince = province;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getProvince() {
        return mProvince;
    }
}
