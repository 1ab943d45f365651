package com.selbevia.android.flight.adapter;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.adapter.SortMenuAdapter;
import com.selbevia.android.enumtype.FlightSortEnum;

/**
 * The flight list's sort menu: one row per FlightSortEnum value, in the enum's order, with the
 * current sort checked. Starts on sortByTime, the order the list is first shown in.
 */
public class SortTypeAdapter extends SortMenuAdapter<FlightSortEnum> {
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void OnItemSelected(FlightSortEnum sortType);
    }

    public SortTypeAdapter(Context context) {
        super(context, R.array.flight_sort_types, FlightSortEnum.values(), FlightSortEnum.sortByTime);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onSortSelected(FlightSortEnum sortType) {
        mOnItemSelectedListener.OnItemSelected(sortType);
    }
}
