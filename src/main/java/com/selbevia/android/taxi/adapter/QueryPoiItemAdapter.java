/*
 * Shows AMap PoiItem search results in a RecyclerView, one hotel_search_list_item row per item,
 * and passes a tapped item to an OnEditDoneListener. Callers fill the backing list through addAll,
 * add and clearData. None of these notify the RecyclerView, so the caller has to trigger the
 * refresh. onBindViewHolder picks a row style from the item's ad code, which also serves as a
 * marker for special rows.
 */
package com.selbevia.android.taxi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.selbevia.android.R;

import java.util.ArrayList;

public class QueryPoiItemAdapter extends RecyclerView.Adapter<QueryPoiItemAdapter.ViewHolder> {

    /**
     * Backing list read by getItemCount and onBindViewHolder. getData returns this same list, so
     * changes made through it show up here as well.
     */
    ArrayList<PoiItem> data = new ArrayList<PoiItem>();

    Context context;

    public QueryPoiItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QueryPoiItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.hotel_search_list_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(QueryPoiItemAdapter.ViewHolder holder, int position) {
        PoiItem model = data.get(position);

        // An ad code of "location" marks a current-location row: blue title, the fixed
        // hotel_address label as the second line and the my_location icon.
        if (model.getAdCode() != null && model.getAdCode().equals("location")) {
            holder.text1.setText(model.toString());
            holder.text1.setTextColor(context.getResources().getColor(R.color.blue));
            holder.text2.setText(context.getString(R.string.hotel_address));

            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.my_location));
        }
        else if (model.getAdCode() != null && model.getAdCode().equals("cityName")) {
            // An ad code of "cityName" marks a history-style row, whose second line is the item's
            // city name instead of its snippet.
            holder.text1.setText(model.toString());
            holder.text1.setTextColor(context.getResources().getColor(R.color.dark_gray));
            holder.text2.setText(model.getCityName());
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.location_history));
        }
        else if (model.toString() != null) {
            // Ordinary search results show the snippet under the title, with the marker icon.
            holder.text1.setText(model.toString());
            holder.text2.setText(model.getSnippet());

            holder.text1.setTextColor(context.getResources().getColor(R.color.dark_gray));
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marker_grag2));
        }
        // The tag carries the bound item, so the listener reads whatever this holder shows at
        // click time, even after the holder has been recycled for another position.
        holder.layoutContainer.setTag(model);

        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PoiItem model = (PoiItem) view.getTag();
                // If no listener has been set, taps are ignored.
                if (onEditDoneListener != null) {
                    onEditDoneListener.onEditDone(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addAll(ArrayList<PoiItem> data) {
        this.data.addAll(data);
    }

    public void add(PoiItem poiItem) {
        this.data.add(poiItem);
    }

    public void clearData() {
        this.data.clear();
    }

    public ArrayList<PoiItem> getData() {
        return this.data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView  text1;
        TextView  text2;
        ImageView image;
        View      layoutContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            layoutContainer = itemView.findViewById(R.id.layout_container);
            // The icon view is found under the layout's passenger_name id.
            image = (ImageView) itemView.findViewById(R.id.passenger_name);
        }
    }


    public interface OnEditDoneListener {
        void onEditDone(PoiItem model);
    }

    OnEditDoneListener onEditDoneListener;

    public void setOnEditDoneListener(OnEditDoneListener onEditDone) {
        this.onEditDoneListener = onEditDone;
    }
}
