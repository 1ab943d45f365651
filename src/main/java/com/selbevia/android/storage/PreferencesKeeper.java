/*
 * Static helpers that keep small values in SharedPreferences, spread over five files: device id,
 * auth token, user name with login status, policy and crop ids with the new-feature flag, and the
 * taxi-tip flag. Each setter writes through apply(), so the write reaches disk asynchronously and
 * reports no failure, while a read right after it already sees the new value in memory. Each
 * getter falls back to "", 0 or false when nothing was stored, so a stored 0 or false can't be
 * told apart from a missing value.
 */
package com.selbevia.android.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesKeeper {
    /**
     * Stored as an int in the user_info file; hasUserLogged counts only the value 1 as logged in.
     */
    public static final String KEY_STATUS = "login_status";
    public static final String KEY_USER_NAME = "user_name";
    public static final String DEVICE_ID = "uid";
    /**
     * DEVICE_INFO, USER_INFO_NAME, USER_POLICY and TAXI_TIPS name preference files; the other
     * constants here are keys inside those files.
     */
    private static final String DEVICE_INFO = "deviceInfo";
    private static final String USER_INFO_NAME = "user_info";
    /**
     * Used both as the file name and as the key inside it, so the token sits alone in its own
     * file.
     */
    private static final String USER_TOKEN ="authTkn";
    private static final String USER_POLICY = "user_policy";
    private static final String KEY_POLICY_ID ="policy_id";
    private static final String KEY_CROP_ID="crop_id";
    private static final String HAS_NEW_FEATURE_SHOWN = "has_new_feature_show";
    private static final String HAS_NEW_TAXI_TIPS = "has_new_taxi_tips";
    private static final String TAXI_TIPS = "taxi_tips";

    public static void saveDeviceId(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(DEVICE_INFO, Activity.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putString(DEVICE_ID, id);
        editor.apply();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DEVICE_INFO, Activity.MODE_APPEND);
        // Returns "" when no id has been saved yet, for example on a fresh install.
        return pref.getString(DEVICE_ID, "");
    }
    public static void saveUserToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(USER_TOKEN, Activity.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putString(USER_TOKEN, token);
        editor.apply();
    }
    public static String getUserToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_TOKEN, Activity.MODE_APPEND);
        return pref.getString(USER_TOKEN, "");
    }
    public static String getUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_INFO_NAME, Activity.MODE_APPEND);
        return pref.getString(KEY_USER_NAME, "");
    }

    /**
     * Name and status go into one editor and one apply, so they are written together.
     */
    public static void saveUserInfo(Context context, String userName, int status) {
        SharedPreferences pref = context.getSharedPreferences(USER_INFO_NAME, Activity.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.putInt(KEY_STATUS, status);
        editor.apply();
    }

    /**
     * Changes only the status and leaves the stored user name as it is.
     */
    public static void updateLogState(Context context, int state) {
        SharedPreferences pref = context.getSharedPreferences(USER_INFO_NAME, Activity.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putInt(KEY_STATUS, state);
        editor.apply();
    }

    public static boolean hasUserLogged(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_INFO_NAME, Activity.MODE_APPEND);
        // A missing status reads as 0, so the user counts as logged out until a status of 1 is
        // saved.
        return pref.getInt(KEY_STATUS, 0) == 1;
    }

    /**
     * Both ids share the user_policy file with the new-feature flag; they are written in one
     * apply.
     */
    public static void saveUserPolicyInfo(Context context, int policyID, int cropId) {
        SharedPreferences pref = context.getSharedPreferences(USER_POLICY, Activity.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putInt(KEY_POLICY_ID, policyID);
        editor.putInt(KEY_CROP_ID, cropId);
        editor.apply();
    }
    public static int getUserPolicyId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_POLICY, Activity.MODE_APPEND);
        // 0 when nothing was saved.
        return pref.getInt(KEY_POLICY_ID, 0);
    }
    public static int getUserCropId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_POLICY, Activity.MODE_APPEND);
        return pref.getInt(KEY_CROP_ID, 0);
    }

    /**
     * Only ever writes true, and no method here sets the flag back to false.
     */
    public static void setHasNewFeatureShown(Context context){
        SharedPreferences pref=context.getSharedPreferences(USER_POLICY,Activity.MODE_APPEND);
        Editor editor=pref.edit();
        editor.putBoolean(HAS_NEW_FEATURE_SHOWN,true);
        editor.apply();
    }
    public static boolean getHasNewFeatureShown(Context context){
        SharedPreferences pref=context.getSharedPreferences(USER_POLICY,Activity.MODE_APPEND);
        // False until setHasNewFeatureShown has run; the flag is read from the user_policy file.
        return null != pref&&pref.getBoolean(HAS_NEW_FEATURE_SHOWN,false);
    }
    public static void setHasTaxiPayTipsShown(Context context){
        SharedPreferences pref=context.getSharedPreferences(TAXI_TIPS,Activity.MODE_APPEND);
        Editor editor=pref.edit();
        editor.putBoolean(HAS_NEW_TAXI_TIPS,true);
        editor.apply();
    }
    /**
     * False until setHasTaxiPayTipsShown has stored true in the taxi_tips file.
     */
    public static boolean getHasTaxiPayTipsShown(Context context){
        SharedPreferences pref=context.getSharedPreferences(TAXI_TIPS,Activity.MODE_APPEND);
        return null != pref && pref.getBoolean(HAS_NEW_TAXI_TIPS,false);
    }
}
