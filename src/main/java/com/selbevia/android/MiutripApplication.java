/*
 * Application class that runs once per process before any activity. It starts YunBaManager and
 * subscribes to the YUNBA_SUBSCRIBE topic, installs CrashHandler, and loads the device id, token
 * and login flag from PreferencesKeeper into static fields. It then sets up CacheManager, applies
 * the saved language and installs LeakCanary. Activities read the static fields through the static
 * getters without a context, so the values are only loaded once onCreate has run. saveToken,
 * saveLoginState and logout each write the static field and PreferencesKeeper together.
 */
package com.selbevia.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.yunba.android.manager.YunBaManager;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MiutripApplication extends Application {
    public static final int USER_NOT_LOGIN = 0;
    public static final int USER_LOGGED = 1;
    /**
     * Static copies of stored preferences. deviceId is read from TelephonyManager only when no
     * stored id exists.
     */
    private static String deviceId;
    private static String authTkn;
    private static boolean hasUserLogged = false;
    //订阅主题
    public static String YUNBA_SUBSCRIBE = "selbevia2016";
    private RefWatcher refWatcher;

    public static String getDeviceId_2() {
        return deviceId;
    }

    public static String getToken() {
        return authTkn;
    }

    public static boolean hasUserLogged() {
        return hasUserLogged;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YunBaManager.start(getApplicationContext());
        YunBaManager.subscribe(getApplicationContext(), new String[]{YUNBA_SUBSCRIBE}, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogUtils.e("yunba", "Subscribe topic succeed");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogUtils.e("yunba", "Subscribe topic failed");
                    }
                });
        CrashHandler mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(this);
        deviceId = PreferencesKeeper.getDeviceId(this);
        // A stored id is reused. Only a null or empty one triggers the TelephonyManager read, and
        // that result is saved so later starts skip the read.
        if (deviceId==null || deviceId.equals("")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            PreferencesKeeper.saveDeviceId(this, deviceId);
        }
        authTkn = PreferencesKeeper.getUserToken(this);
        hasUserLogged = PreferencesKeeper.hasUserLogged(this);
        CacheManager.getInstance().init(this);
        changeLang(PreferenceManager.getDefaultSharedPreferences(this).getString("language", ""));
        refWatcher = LeakCanary.install(this);
    }

    /**
     * The application context must be this class; any other Application type makes the cast throw
     * ClassCastException.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MiutripApplication application = (MiutripApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public void saveToken(String token) {
        authTkn = token;
        PreferencesKeeper.saveUserToken(this,token);
    }

    public void saveLoginState(String userName) {
        hasUserLogged = true;
        PreferencesKeeper.saveUserInfo(this,userName, USER_LOGGED);
    }

    public void logout() {
        hasUserLogged = false;
        PreferencesKeeper.updateLogState(this, USER_NOT_LOGIN);
    }
    /**
     * The raw choice is saved, while lang is resolved: "default" becomes the device language if
     * that is zh, and en otherwise. For example, a French device gets en, but "default" is what
     * gets saved. An empty lang, as on first start, saves an empty value and leaves the
     * configuration alone. Otherwise the configuration is updated only when its language differs
     * from lang.
     */
    public void changeLang(String lang) {
        String selectlanguage = lang;
        if (lang.equals("default")) {
            lang = Locale.getDefault().getLanguage();
            if (!lang.equals("zh")){
                lang="en";
            }
        }

        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("language", selectlanguage);
        ed.commit();
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
            Locale locale = new Locale(lang);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
