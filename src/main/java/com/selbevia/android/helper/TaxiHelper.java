package com.selbevia.android.helper;

import com.alipay.sdk.encrypt.MD5;
import com.selbevia.android.alipay.Base64;

import java.util.Arrays;

/**
 * Taxi booking rights of the logged-in user, and the signature of the taxi partner's requests.
 */
public class TaxiHelper {
    private static final String BUSINESS_TAXI = "3";

    /**
     * True when orderRange (the user's bookable businesses, "0,1,2,3") lists taxis, so rides may
     * be billed to the company.
     */
    public static boolean hasBookingAccess(String orderRange) {
        return orderRange != null && Arrays.asList(orderRange.split(",")).contains(BUSINESS_TAXI);
    }

    /**
     * The sig of a taxi partner request: its parameters ("key=value" pairs joined by "&", keys in
     * alphabetical order, the app key among them) after the secret, hashed and encoded.
     */
    public static String sign(String params) {
        String text = URLHelper.getInstance().TAXI_SERCRET + "&" + params;
        return Base64.encode(MD5.a(text.getBytes()).getBytes());
    }
}
