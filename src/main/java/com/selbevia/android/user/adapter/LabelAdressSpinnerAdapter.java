package com.selbevia.android.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.business.account.MyListItem;

import java.util.List;

/**
 * Rows of provinces, cities or cantons, one name each; getItem gives the MyListItem of the row.
 * The label names the kind of place; the list's dialog shows it as its title.
 */
public class LabelAdressSpinnerAdapter extends ArrayAdapter<MyListItem> {

    public LabelAdressSpinnerAdapter(Context context, String label, List<MyListItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
