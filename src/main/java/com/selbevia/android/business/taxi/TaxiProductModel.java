package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * A Yihao product (car type and service) with its estimated fare. Products of one prodId may be
 * ordered together; sProdId is the car type within it. priceDetail holds the fare rows as
 * "title#unit/#amount"; price2 is the fare before discounts.
 */
public class TaxiProductModel implements Serializable {
    public int prodId;
    public int sProdId;
    public String name;
    public String photo;
    public double price;
    public double price2;
    public String[] priceDetail;
    public AttrModel attrModel;

    /** The two short notes shown under a product's name. */
    public static class AttrModel implements Serializable {
        public String tip1;
        public String tip2;
    }
}
