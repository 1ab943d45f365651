package com.selbevia.android.http;

import com.selbevia.android.MiutripApplication;

import java.io.Serializable;

/**
 * Shared fields that every request carries: the saved login token and the device id.
 */
public class RequestData implements Serializable {
    public String token = MiutripApplication.getToken();
    public String deviceId = MiutripApplication.getDeviceId_2();
}
