package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

/**
 * psssword (spelled so) is the new pay password, AES-encrypted by AESUtils.encryptByAES.
 */
public class SetCorpPayInfoRequest extends RequestData {
    public String mobile;
    public String psssword;
}
