/*
 * Orders TrainListModel entries by arrival, joining arriveDate and arriveTime with a space and
 * comparing the strings; a null left argument yields -1, then a null right one yields 1.
 */
package com.selbevia.android.train.model;

import com.selbevia.android.business.train.TrainListModel;

import java.util.Comparator;

public class TrainArriveTimeComparator implements Comparator<TrainListModel> {

    @Override
    public int compare(TrainListModel lhs, TrainListModel rhs) {
        if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        } else {
            // This follows chronological order only while both fields use fixed-width, zero-padded
            // formats.
            String lhsString = lhs.arriveDate + " " + lhs.arriveTime;
            String rhsString = rhs.arriveDate + " " + rhs.arriveTime;
            return lhsString.compareTo(rhsString);
        }
    }

}
