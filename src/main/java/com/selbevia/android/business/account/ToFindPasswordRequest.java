/*
 * Sends a login token together with a code held in getCode.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class ToFindPasswordRequest extends RequestData {
    public String loginToken;
    public String getCode;
}
