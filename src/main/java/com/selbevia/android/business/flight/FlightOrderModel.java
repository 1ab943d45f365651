package com.selbevia.android.business.flight;

import java.io.Serializable;

public class FlightOrderModel implements Serializable {
}
