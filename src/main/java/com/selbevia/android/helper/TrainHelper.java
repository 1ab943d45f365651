package com.selbevia.android.helper;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.enumtype.TrainSortEnum;
import com.selbevia.android.train.adapter.TrainListAdapter;
import com.selbevia.android.train.model.TrainArriveTimeComparator;
import com.selbevia.android.train.model.TrainDepartTimeComparator;
import com.selbevia.android.train.model.TrainDurationComparator;

import java.util.Collections;

/**
 * Train policy texts, seat checks and list sorting. A policy seat level n allows the n lowest seat
 * classes (G/C/D trains: 二等座, 一等座, 特等座, 商务座; other trains: 硬座, 软座, 硬卧, 软卧); a level
 * of 0 or less sets no limit. A seat of no known class is within any level.
 */
public class TrainHelper {

    private static final String[] DG_SEATS = {"二等", "一等", "特等", "商务"};
    private static final String[] PTK_SEATS = {"硬座", "软座", "硬卧", "软卧"};

    /**
     * The train rules of the person's travel policy in words, null when the person carries none.
     * PersonModel holds no train rules yet (only the flight ones), so there is never a text.
     */
    public static String getTrainPolicy(Context context, PersonModel person) {
        return null;
    }

    /**
     * The seat limits of the policy in words, null when it does not check train seats.
     */
    public static String getTrainPolicy(Context context, CorpPolicyResponse policy) {
        if (!"T".equalsIgnoreCase(policy.isTrainNeedRC)) {
            return null;
        }
        String[] dgNames = context.getResources().getStringArray(R.array.train_policy_dg_seats);
        String[] ptkNames = context.getResources().getStringArray(R.array.train_policy_ptk_seats);
        return context.getString(R.string.train_policy_desc, getSeatLimit(context, dgNames, policy.gSeat),
                getSeatLimit(context, dgNames, policy.dSeat), getSeatLimit(context, ptkNames, policy.commonSeat));
    }

    /** True when the seat of a G, C or D train is within the policy level. */
    public static boolean checkDGSeat(Context context, String seatName, int policySeatLevel) {
        return policySeatLevel <= 0 || getSeatLevel(DG_SEATS, seatName) <= policySeatLevel;
    }

    /** True when the seat of any other train is within the policy level. */
    public static boolean checkPTKSeat(Context context, String seatName, int policySeatLevel) {
        return policySeatLevel <= 0 || getSeatLevel(PTK_SEATS, seatName) <= policySeatLevel;
    }

    public static void sort(TrainListAdapter adapter, TrainSortEnum sortType) {
        switch (sortType) {
            case sortByDepartTime:
                Collections.sort(adapter.getAllData(), new TrainDepartTimeComparator());
                break;
            case sortByArriveTime:
                Collections.sort(adapter.getAllData(), new TrainArriveTimeComparator());
                break;
            case sortByDuration:
                Collections.sort(adapter.getAllData(), new TrainDurationComparator());
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private static int getSeatLevel(String[] seats, String seatName) {
        for (int i = seats.length - 1; i >= 0; i--) {
            if (seatName != null && seatName.contains(seats[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String getSeatLimit(Context context, String[] names, int level) {
        if (level <= 0 || level > names.length) {
            return context.getString(R.string.train_policy_no_limit);
        }
        return context.getString(R.string.train_policy_seat_limit, names[level - 1]);
    }
}
