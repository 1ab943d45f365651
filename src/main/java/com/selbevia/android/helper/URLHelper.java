package com.selbevia.android.helper;

import com.selbevia.android.enumtype.BusinessEnum;

/**
 * Holds the server addresses that every API object reads when it is built. UrlSettingActivity
 * changes them at run time.
 */
public class URLHelper {
    private static URLHelper sInstance;
    public String URL = "http://api.service.example/api/";
    public String TAXI_URL = "http://taxi.partner.example/api-general";
    public String TAXI_SERCRET = "YOUR_TAXI_SECRET";

    public static synchronized URLHelper getInstance() {
        if (sInstance == null) {
            sInstance = new URLHelper();
        }
        return sInstance;
    }

    /**
     * The full address of a business's endpoint: "_1_2/NewSaveOnlineOrder1_2" for flights gives
     * URL + "flight_1_2/NewSaveOnlineOrder1_2/api/".
     */
    public String getRequestUrl(BusinessEnum business, String path) {
        String prefix;
        switch (business) {
            case BUSINESS_HOTEL:
                prefix = "hotel";
                break;
            case BUSINESS_TRAIN:
                prefix = "train";
                break;
            default:
                prefix = "flight";
                break;
        }
        return URL + prefix + path + "/api/";
    }
}
