/*
 * Partial refund result with no fields; clearData has nothing to reset.
 */
package com.selbevia.android.business.train;

import com.selbevia.android.http.ResponseData;

public class PartRefundResponse extends ResponseData {
    @Override
    public void clearData() {
    }
}
