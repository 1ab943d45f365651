/*
 * Carries a pay code and a pay password as string fields.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class SetCorpPayPwdRequest extends RequestData {
    public String payCode;
    public String payPwd;
}
