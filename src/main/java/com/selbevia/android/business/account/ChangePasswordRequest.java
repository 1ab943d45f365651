/*
 * Request carrying the login token together with the old and new passwords.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class ChangePasswordRequest extends RequestData {
    public String loginToken;
    public String oldPassword;
    public String password;
}
