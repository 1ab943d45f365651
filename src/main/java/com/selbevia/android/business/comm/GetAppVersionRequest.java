/*
 * Sends a channel string and no other field of its own.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.RequestData;

public class GetAppVersionRequest extends RequestData {
    public String channel;
}
