/*
 * Supplies city suggestions for a search box. ArrayFilter scans the full city list passed to the
 * constructor for names or spellings that start with the typed text. publishResults then copies at
 * most ten matches into the ArrayAdapter's own item store, and getView renders that store. The
 * source list is only read. What the list shows is the separate store, which is replaced on each
 * filter pass.
 */
package com.selbevia.android.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.train.TrainCityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 火车城市选择搜索联想界面
 */
public class TrainCitySearchResultAdapter extends ArrayAdapter<TrainCityModel> {

    private static final int MAX_DISPLAY_COUNT = 10;

    private List<TrainCityModel> data;
    private ArrayFilter mFilter;
    private Context context;


    public TrainCitySearchResultAdapter(Context context, List<TrainCityModel> data) {
        // Resource id 0 is passed because getView inflates its own hotel_city_item layout instead
        // of the superclass one.
        super(context, 0);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hotel_city_item, parent, false);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);
            holder.mTextView.setBackgroundColor(Color.WHITE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the filtered matches held by ArrayAdapter, not the full data list.
        TrainCityModel model = getItem(position);
        holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_marker_grag2, 0, 0, 0);
        holder.mTextView.setText(model.siteName);
        return convertView;
    }


    @Override
    public Filter getFilter() {
        // Created lazily on first request and reused for every later query.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * 按城市名或拼音前缀过滤，最多保留MAX_DISPLAY_COUNT条
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(prefix)) {//不为空
                // Only the prefix and the spelling are lowercased; siteName is compared as stored.
                // For example, typing "Be" becomes "be" and matches the spelling "Beijing".
                String prefixString = prefix.toString().toLowerCase();
                final int count = data.size();
                //只显示前10条
                final ArrayList<TrainCityModel> newValues = new ArrayList<>(MAX_DISPLAY_COUNT);

                for (int i = 0; i < count; i++) {
                    TrainCityModel model = data.get(i);
                    String name = model.siteName;
                    String enName = model.siteSpell.toLowerCase();
                    //已该字母开头
                    if (name.startsWith(prefixString) || enName.startsWith(prefixString)) {
                        newValues.add(model);
                    }
                    // The size check runs after each add, so the scan stops as soon as the tenth
                    // match is collected.
                    if (newValues.size() == MAX_DISPLAY_COUNT) {
                        break;
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                // With an empty prefix, values stays null, so publishResults only clears the list
                // and nothing is suggested.
                results.count = 0;
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            @SuppressWarnings("unchecked")
            final ArrayList<TrainCityModel> data = (ArrayList<TrainCityModel>) results.values;
            // Runs on the UI thread and replaces the whole displayed set with this pass's matches.
            clear();
            if (data != null) {
                addAll(data);
            }
        }
    }

    static class ViewHolder {
        TextView mTextView;
    }
}
