/*
 * Orders TrainListModel entries by runTime ascending, using explicit comparisons that return -1, 0
 * or 1, so the result cannot overflow as subtraction could; a null left argument yields -1 and a
 * null right one yields 1.
 */
package com.selbevia.android.train.model;

import com.selbevia.android.business.train.TrainListModel;

import java.util.Comparator;

public class TrainDurationComparator implements Comparator<TrainListModel> {

    @Override
    public int compare(TrainListModel lhs, TrainListModel rhs) {
        if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        } else {
            int lhsInt = lhs.runTime;
            int rhsInt = rhs.runTime;
            if (lhsInt > rhsInt) {
                return 1;
            } else {
                // Equal returns 0
                return lhsInt < rhsInt ? -1 : 0;
            }
        }
    }

}
