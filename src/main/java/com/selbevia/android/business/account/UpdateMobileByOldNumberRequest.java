/*
 * Carries a code and the new mobile number to set.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class UpdateMobileByOldNumberRequest extends RequestData {
    public String getCode;
    public String newMobilePhone;
}
