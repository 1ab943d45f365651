/*
 * Sorts flights by the adult price of their first sub-class, cheapest first; a null flight sorts
 * first.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.flight.FlightListModel;

import java.util.Comparator;

public class FlightPriceAsceComparator implements Comparator<FlightListModel> {
	@Override
	public int compare(FlightListModel object1, FlightListModel object2) {
		 if(object1 == null) {
			 return -1;
		 } else if(object2 == null) {
            return 1;
        } else {
			// Both prices are cast to int before comparing, so any fractional part is dropped.
			// Each flight needs at least one subClasses entry, because only entry 0 is read.
			int price1 = (int)object1.subClasses.get(0).adultPrice;
			int price2 = (int)object2.subClasses.get(0).adultPrice;

			if(price1 > price2) {
				return 1;
			} else if(price1 < price2) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
