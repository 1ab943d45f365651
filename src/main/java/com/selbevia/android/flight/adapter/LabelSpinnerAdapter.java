/*
 * Adapts a string array to a spinner; only getView adds the label, so the drop-down rows show the
 * items alone.
 */
package com.selbevia.android.flight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner of plain items; the closed spinner shows the label before the chosen item.
 */
public class LabelSpinnerAdapter extends ArrayAdapter<String> {
    private final String mLabel;

    public LabelSpinnerAdapter(Context context, String label, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        mLabel = label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Label "Sort: " and item "Price" show "Sort: Price"; no separator is added.
        view.setText(mLabel + getItem(position));
        return view;
    }
}
