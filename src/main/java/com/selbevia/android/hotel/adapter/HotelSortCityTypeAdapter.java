package com.selbevia.android.hotel.adapter;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.adapter.SortMenuAdapter;

/**
 * The sort menu of the city hotel list: one row per HotelCitySortEnum value, in the enum's order, with the
 * current sort checked.
 */
public class HotelSortCityTypeAdapter extends SortMenuAdapter<HotelSortCityTypeAdapter.HotelCitySortEnum> {
    private OnItemSelectedListener mOnItemSelectedListener;

    public enum HotelCitySortEnum {
        sortByRecommend, sortByPriceAsc, sortByPriceDsc
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(HotelCitySortEnum sortType);
    }

    public HotelSortCityTypeAdapter(Context context, HotelCitySortEnum currentSortType) {
        super(context, R.array.hotel_sort_types, HotelCitySortEnum.values(), currentSortType);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onSortSelected(HotelCitySortEnum sortType) {
        mOnItemSelectedListener.OnItemSelected(sortType);
    }
}
