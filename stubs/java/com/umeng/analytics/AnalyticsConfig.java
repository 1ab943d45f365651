package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: analytics are not rebuilt, so
 * this does nothing.
 */
public class AnalyticsConfig {

    public static void setAppkey(String appKey) {
    }
}
