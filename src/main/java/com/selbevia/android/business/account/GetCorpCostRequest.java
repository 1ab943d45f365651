/*
 * Request whose only field of its own is the corpId value.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class GetCorpCostRequest extends RequestData {
    public int corpId;
}
