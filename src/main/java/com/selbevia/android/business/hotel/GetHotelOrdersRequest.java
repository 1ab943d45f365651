/*
 * Asks for one page of hotel orders, pageSize orders per page.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class GetHotelOrdersRequest extends RequestData {
    public int page;
    public int pageSize;
}
