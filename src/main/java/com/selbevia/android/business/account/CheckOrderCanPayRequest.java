/*
 * Request naming the order to check by its payString value.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class CheckOrderCanPayRequest extends RequestData {
    public String payString;
}
