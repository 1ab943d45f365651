/*
 * Query keyed only by a single numeric city id.
 */
package com.selbevia.android.business.comm;

import com.selbevia.android.http.RequestData;

public class GetBusinessAndDistinctByNameRequest extends RequestData {
    public int cityId;
}
