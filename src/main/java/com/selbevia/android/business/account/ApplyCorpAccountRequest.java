package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

/**
 * Pays an order from the company account; password is AES-encrypted like SetCorpPayInfoRequest's.
 */
public class ApplyCorpAccountRequest extends RequestData {
    public String payString;
    public String password;
    public String code;
    public String costID;
}
