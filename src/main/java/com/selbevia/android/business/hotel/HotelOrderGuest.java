package com.selbevia.android.business.hotel;

import java.io.Serializable;

/**
 * A guest of a hotel order and the cost centre the stay is charged to, if any.
 */
public class HotelOrderGuest implements Serializable {
    public String userName;
    public String costCenter;
}
