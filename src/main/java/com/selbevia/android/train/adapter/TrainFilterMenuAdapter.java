/*
 * Supplies the rows of the train filter menu from the array_train_filter string array. Each row is
 * a text with a radio button, and a row's position doubles as its filter type. Tapping a row
 * records that position as the current filter and reports it to the optional
 * OnItemSelectedListener.
 */
package com.selbevia.android.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.widget.RadioButton;

/**
 * Rows of the train filter menu: 0 all trains, 1 G/D/C trains, 2 the others.
 */
public class TrainFilterMenuAdapter extends ArrayAdapter<String> {

    /**
     * The position whose radio is drawn checked. It starts as the constructor argument and is
     * changed by row taps.
     */
    private int mCurrentFilterType;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TrainFilterMenuAdapter(Context context, int currentFilterType) {
        super(context, 0);
        mCurrentFilterType = currentFilterType;
        // Row order follows the resource array, so array index, adapter position and filter type
        // are one value.
        addAll(context.getResources().getStringArray(R.array.array_train_filter));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates sort_menu_item only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sort_menu_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
        text.setText(getItem(position));
        radio.setChecked(position == mCurrentFilterType);
        // The listener is reset on every bind so that a recycled row reports the position it now
        // shows, not the one it was made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored index changes here. Rows already on screen keep their radio
                // state until they are bound again.
                mCurrentFilterType = position;
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.OnItemSelected(position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(int filterType);
    }
}
