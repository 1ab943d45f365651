/*
 * Orders TrainListModel entries by departTime alone, compared as strings without any date; a null
 * left argument yields -1 and a null right one yields 1.
 */
package com.selbevia.android.train.model;

import com.selbevia.android.business.train.TrainListModel;

import java.util.Comparator;

public class TrainDepartTimeComparator implements Comparator<TrainListModel> {

    @Override
    public int compare(TrainListModel lhs, TrainListModel rhs) {
        if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        } else {
            String lhsString = lhs.departTime;
            String rhsString = rhs.departTime;
            return lhsString.compareTo(rhsString);
        }
    }

}
