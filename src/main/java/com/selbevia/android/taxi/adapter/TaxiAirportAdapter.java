/*
 * Lists AirportListModel entries in rows built from the hotel_search_list_item layout and hands a
 * tapped entry to an OnEditDoneListener. Data arrives through addAll, add and clearData, which
 * change the list without notifying the RecyclerView. Each bound row shows the airport name in
 * both text lines and hides the layout's icon.
 */
package com.selbevia.android.taxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.taxi.AirportListModel;

import java.util.ArrayList;

public class TaxiAirportAdapter extends RecyclerView.Adapter<TaxiAirportAdapter.ViewHolder>
        implements View.OnClickListener {

    ArrayList<AirportListModel> data = new ArrayList<AirportListModel>();

    Context context;

    /**
     * The Activity is kept only as a Context, for inflating rows and reading colors.
     */
    public TaxiAirportAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public TaxiAirportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.hotel_search_list_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(TaxiAirportAdapter.ViewHolder holder, int position) {
        AirportListModel model = data.get(position);

        holder.text1.setText(model.name);
        holder.text2.setText(model.name);
        // The shared layout's icon view is hidden, so airport rows show text only.
        holder.passengerName.setVisibility(View.GONE);

        holder.text1.setTextColor(context.getResources().getColor(R.color.dark_gray));

        // The model is stored on the row so the click listener reads the entry currently bound to
        // this holder, not the one bound when the listener was created.
        holder.layoutContainer.setTag(model);
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirportListModel model = (AirportListModel) view.getTag();
                // Without a listener, the tap does nothing.
                if (onEditDoneListener != null) {
                    onEditDoneListener.onEditDone(model);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView  text1;
        TextView  text2;
        ImageView passengerName;
        View      layoutContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            passengerName = (ImageView) itemView.findViewById(R.id.passenger_name);
            layoutContainer = itemView.findViewById(R.id.layout_container);
        }
    }


    public interface OnEditDoneListener {
        void onEditDone(AirportListModel model);
    }

    OnEditDoneListener onEditDoneListener;

    public void setOnEditDoneListener(OnEditDoneListener onEditDone) {
        this.onEditDoneListener = onEditDone;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends in order and keeps duplicates. No change notification is sent, so rows appear only
     * after the caller notifies the RecyclerView.
     */
    public void addAll(ArrayList<AirportListModel> data) {
        this.data.addAll(data);
    }

    public void add(AirportListModel model) {
        this.data.add(model);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clearData() {
        this.data.clear();
    }
}
