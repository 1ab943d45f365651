package com.selbevia.android.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.widget.RadioButton;

/**
 * The sort menu of the city hotel list: one row per HotelCitySortEnum value, in the enum's order, with the
 * current sort checked.
 */
public class HotelSortCityTypeAdapter extends ArrayAdapter<String> {
    private HotelCitySortEnum mCurrentSortType;
    private OnItemSelectedListener mOnItemSelectedListener;

    public enum HotelCitySortEnum {
        sortByRecommend, sortByPriceAsc, sortByPriceDsc
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(HotelCitySortEnum sortType);
    }

    public HotelSortCityTypeAdapter(Context context, HotelCitySortEnum currentSortType) {
        super(context, 0, context.getResources().getStringArray(R.array.hotel_sort_types));
        mCurrentSortType = currentSortType;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.flight_sort_type_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.sort_type_text);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.sort_type_radio);
        text.setText(getItem(position));
        radio.setChecked(mCurrentSortType != null && mCurrentSortType.ordinal() == position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSortType = HotelCitySortEnum.values()[position];
                notifyDataSetChanged();
                mOnItemSelectedListener.OnItemSelected(mCurrentSortType);
            }
        });
        return convertView;
    }
}
