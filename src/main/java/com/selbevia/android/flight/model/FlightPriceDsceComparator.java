/*
 * Uses the same int-cast adult price of the first sub-class but puts the highest first. The null
 * check is not reversed, so a null flight still sorts first.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.flight.FlightListModel;

import java.util.Comparator;

public class FlightPriceDsceComparator implements Comparator<FlightListModel> {
	@Override
	public int compare(FlightListModel object1, FlightListModel object2) {
		 if(object1 == null) {
			 return -1;
		 } else if(object2 == null) {
            return 1;
        } else {
			// Each flight needs a non-empty subClasses list, since only entry 0 is read.
			int price1 = (int)object1.subClasses.get(0).adultPrice;
			int price2 = (int)object2.subClasses.get(0).adultPrice;

			if(price1 > price2) {
				return -1;
			} else if(price1 < price2) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
