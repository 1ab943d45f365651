/*
 * Orders flights by takeOffTime as plain strings, with a null time sorting first. Both items must
 * be non-null, since their times are read without a check. compareApprovle is not part of the
 * Comparator contract and must be called directly.
 */
package com.selbevia.android.flight.model;

import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.user.model.ScheduletemViewModel;

import java.util.Comparator;

public class FlightTimeComparator implements Comparator<FlightListModel> {
	@Override
	public int compare(FlightListModel object1, FlightListModel object2) {
        //比较起飞时间
				String time1 = object1.takeOffTime;
				String time2 = object2.takeOffTime;

       if(time1 == null) {
            return time2 == null ? 0 : -1;
        } else if(time2 == null) {
            return 1;
        } else {
            return time1.compareTo(time2);
        }
	}
	/**
	 * A null time1 returns -1 even when time2 is also null, so two missing times never compare as
	 * equal.
	 */
	public int compareApprovle(ScheduletemViewModel object1, ScheduletemViewModel object2){
		String time1 = object1.takeOffTime;
		String time2 = object2.takeOffTime;
		if(time1 == null) {
			return -1;
		} else if(time2 == null) {
			return 1;
		} else {
			return time1.compareTo(time2);
		}

	}
}
