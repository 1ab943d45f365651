package com.selbevia.android.business.account;

import com.selbevia.android.http.ResponseData;

/**
 * Whether the order of a payString can be paid now, and from the company account; message says why
 * not.
 */
public class CheckOrderCanPayResponse extends ResponseData {
    public boolean canPay;
    public boolean canUseCorpPay;
    public String message;

    @Override
    public void clearData() {
        canPay = false;
        canUseCorpPay = false;
        message = null;
    }
}
