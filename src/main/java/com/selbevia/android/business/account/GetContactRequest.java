/*
 * Request whose only field of its own is the CorpID value.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class GetContactRequest extends RequestData {
    public int CorpID;
}
