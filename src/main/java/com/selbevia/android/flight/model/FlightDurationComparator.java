/*
 * Orders flights by flyTime with plain String comparison, so the order is lexicographic rather
 * than numeric. A null flight sorts before the other one, while a flight with a null flyTime sorts
 * after any flight that has a time.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.flight.FlightListModel;

import java.util.Comparator;

public class FlightDurationComparator implements Comparator<FlightListModel> {
	@Override
	public int compare(FlightListModel object1, FlightListModel object2) {
        int flag;
        if(object1 == null) {
            flag = -1;
        } else if(object2 == null) {
            flag = 1;
        } else {
            String time1 = object1.flyTime;
            String time2 = object2.flyTime;
            if(time1 == null) {
                flag = time2 == null ? 0 : 1;
            } else if(time2 == null) {
                flag = -1;
            } else {
                flag = time1.compareTo(time2);
            }
        }

        return flag;
	}
}
