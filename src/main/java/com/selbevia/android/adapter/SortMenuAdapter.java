package com.selbevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.widget.RadioButton;

/**
 * A sort menu: one row per value of the sort enum, in the enum's order, named by a string array,
 * with the current sort checked. A tapped row becomes the current sort; subclasses hand it on.
 */
public abstract class SortMenuAdapter<E extends Enum<E>> extends ArrayAdapter<String> {
    private final E[] mSortTypes;
    private E mCurrentSortType;

    protected SortMenuAdapter(Context context, int namesId, E[] sortTypes, E currentSortType) {
        super(context, 0, context.getResources().getStringArray(namesId));
        mSortTypes = sortTypes;
        mCurrentSortType = currentSortType;
    }

    public E getCurrentSortType() {
        return mCurrentSortType;
    }

    /** Called with the sort of the row just tapped. */
    protected abstract void onSortSelected(E sortType);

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
                mCurrentSortType = mSortTypes[position];
                notifyDataSetChanged();
                onSortSelected(mCurrentSortType);
            }
        });
        return convertView;
    }
}
