/*
 * Shows business areas or districts as name rows, colouring a row blue when its id equals the
 * stored selected id and dark otherwise; setSelectedId moves the mark.
 */
package com.selbevia.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;

/**
 * Business areas or districts to search hotels near; the selected one is shown in blue.
 */
public class BusinessListAdapter extends ArrayAdapter<GetBusinessAndDistinctList> {
    private String mSelectedId;

    public BusinessListAdapter(Context context, String selectedId) {
        super(context, R.layout.business_list_item, R.id.business_name);
        // A null id is kept as an empty string so the equals call in getView never runs on null;
        // an item whose id is null then never matches.
        mSelectedId = selectedId == null ? "" : selectedId;
    }

    public void setSelectedId(String selectedId) {
        mSelectedId = selectedId == null ? "" : selectedId;
        // Redrawing the rows recolours both the old and the new selection.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        GetBusinessAndDistinctList model = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.business_name);
        name.setText(model.name);
        name.setTextColor(getContext().getResources().getColor(
                mSelectedId.equals(model.id) ? R.color.blue : R.color.text_dark));
        return view;
    }
}
