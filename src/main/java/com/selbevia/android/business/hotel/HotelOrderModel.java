package com.selbevia.android.business.hotel;

import java.io.Serializable;

public class HotelOrderModel implements Serializable {
}
