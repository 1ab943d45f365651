package com.selbevia.android.helper;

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
}
