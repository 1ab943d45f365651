/*
 * Request naming the entry to delete by its AddID value.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class DeleteDeliverRequest extends RequestData {
    public int AddID;
}
