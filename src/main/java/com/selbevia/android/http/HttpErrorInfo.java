package com.selbevia.android.http;

/**
 * The messages shown for the network error codes 2449 (no network), 2450 (server cannot be
 * reached) and 2451 (the answer cannot be read).
 */
public class HttpErrorInfo {
    public static final String MSG_OF_NO_NETWORK = "网络未连接,请检查网络设置";
    public static final String MSG_OF_CAN_NOT_CONNECT = "无法连接服务器,请稍后重试";
    public static final String MSG_OF_PARSH_REQUEST_FAILURE = "数据解析失败,请重试";
}
