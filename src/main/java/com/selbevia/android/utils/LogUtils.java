/*
 * Provides three static methods that accept a tag and a message and return without doing anything.
 */
package com.selbevia.android.utils;

public class LogUtils {

    public static void d(String tag, String msg){
    }
    public static void e(String tag, String msg) {
    }
    public static void i(String tag, String msg) {
    }
}
