/*
 * Asks for one page, of pageSize pictures, of a hotel's images.
 */
package com.selbevia.android.business.hotel;

import com.selbevia.android.http.RequestData;

public class GetHotelImageListRequest extends RequestData {
    public int hotelId;
    public int page;
    public int pageSize;
}
