package com.selbevia.android.flight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.enumtype.FlightSortEnum;
import com.selbevia.android.widget.RadioButton;

/**
 * The flight list's sort menu: one row per FlightSortEnum value, in the enum's order, with the
 * current sort checked. Starts on sortByTime, the order the list is first shown in.
 */
public class SortTypeAdapter extends ArrayAdapter<String> {
    private FlightSortEnum mCurrentSortType = FlightSortEnum.sortByTime;
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void OnItemSelected(FlightSortEnum sortType);
    }

    public SortTypeAdapter(Context context) {
        super(context, 0, context.getResources().getStringArray(R.array.flight_sort_types));
    }

    public FlightSortEnum getCurrentSortType() {
        return mCurrentSortType;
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
        radio.setChecked(mCurrentSortType.ordinal() == position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSortType = FlightSortEnum.values()[position];
                notifyDataSetChanged();
                mOnItemSelectedListener.OnItemSelected(mCurrentSortType);
            }
        });
        return convertView;
    }
}
