/*
 * Train cancel result with no fields; clearData has nothing to reset.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

public class CancelOrderResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
