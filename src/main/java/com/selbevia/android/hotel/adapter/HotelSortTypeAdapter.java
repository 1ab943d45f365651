package com.selbevia.android.hotel.adapter;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.adapter.SortMenuAdapter;

/**
 * The sort menu of the nearby hotel list: one row per HotelSortEnum value, in the enum's order, with the
 * current sort checked.
 */
public class HotelSortTypeAdapter extends SortMenuAdapter<HotelSortTypeAdapter.HotelSortEnum> {
    private OnItemSelectedListener mOnItemSelectedListener;

    public enum HotelSortEnum {
        sortByRecommend, sortByPriceAsc, sortByPriceDsc
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(HotelSortEnum sortType);
    }

    public HotelSortTypeAdapter(Context context, HotelSortEnum currentSortType) {
        super(context, R.array.hotel_sort_types, HotelSortEnum.values(), currentSortType);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onSortSelected(HotelSortEnum sortType) {
        mOnItemSelectedListener.OnItemSelected(sortType);
    }
}
