package com.selbevia.android.business.taxi;

import java.io.Serializable;

public class TaxiOrderModel implements Serializable {
}
