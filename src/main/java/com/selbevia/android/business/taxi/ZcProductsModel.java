package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A product of a placed taxi order; PriceDetail holds the fare rows "title#unit/#amount",
 * comma-separated.
 */
public class ZcProductsModel implements Serializable {
    public String Name;
    public double Price;
    public String PriceDetail;
}
