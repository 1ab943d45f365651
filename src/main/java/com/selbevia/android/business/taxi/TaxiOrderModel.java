package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A taxi order of the order list; paySerialId and alipayUrl pay it.
 */
public class TaxiOrderModel implements Serializable {
    public String paySerialId;
    public String alipayUrl;
}
