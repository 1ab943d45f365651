/*
 * Username and password, sent as two string fields.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.RequestData;

public class LoginRequest extends RequestData {
    public String username;
    public String password;
}
