package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

public class UserInfoResponse extends ResponseData {
    public String uid;
    public String userName;
    public String mobile;
    public int corpID;
    public int policyID;

    @Override
    public void clearData() {
        uid = null;
        userName = null;
        mobile = null;
        corpID = 0;
        policyID = 0;
    }
}
