/*
 * Orders taxi products by ascending price for sorting, and puts a null left-hand item first.
 */
package com.selbevia.android.taxi.model;

import com.selbevia.android.business.taxi.TaxiProductModel;

import java.util.Comparator;

public class TaxiProductPriceAsceComparator implements Comparator<TaxiProductModel> {
    @Override
    public int compare(TaxiProductModel lhs, TaxiProductModel rhs) {
        int ret = 0;
        if(lhs == null) {
            ret = -1;
        } else if(rhs == null) {
            ret = 1;
        } else if((int)(lhs.price) > (int)rhs.price) {
            ret = 1;
        } else if((int)lhs.price < (int)rhs.price) {
            ret = -1;
        } else if((int)lhs.price == (int)rhs.price) {
            ret = 0;
        }
        return ret;
    }
}
