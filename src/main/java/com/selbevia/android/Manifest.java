package com.selbevia.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.selbevia.android";
    }
}
