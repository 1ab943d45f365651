package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: analytics are not rebuilt, so
 * every call does nothing.
 */
public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void flush(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
