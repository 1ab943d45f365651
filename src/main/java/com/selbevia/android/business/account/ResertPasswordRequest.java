/*
 * Carries a GUID and the new password as two public strings.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class ResertPasswordRequest extends RequestData {
    public String GUID;
    public String TheNewPassword;
}
