/*
 * Shows a city list supplied at construction; items flagged isTitle also show a section title on a
 * randomly colored badge. The adapter itself is the click listener for every row's text view.
 * onBindViewHolder stores the city in that view's tag, and onClick reads it back and passes it to
 * OnSelectedListener. The list is kept by reference, so the caller's later edits show up once the
 * RecyclerView is notified.
 */
package com.selbevia.android.taxi.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiCityModel;

import java.util.ArrayList;

public class TaxiCityAdapter extends RecyclerView.Adapter<TaxiCityAdapter.CityViewHolder>
        implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder, so it is the city currently bound to the tapped
        // row.
        TaxiCityModel taxiCityModel = (TaxiCityModel) v.getTag();
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(taxiCityModel);
        }
    }

    public interface OnSelectedListener {
        void onSelected(TaxiCityModel city);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    OnSelectedListener onSelectedListener;

    static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        TextView mTitleText;

        public CityViewHolder(View contentView) {
            super(contentView);

            mTextView = (TextView) contentView.findViewById(R.id.text);
            mTitleText = (TextView) contentView.findViewById(R.id.title);
        }
    }

    private ArrayList<TaxiCityModel> allData;

    private Activity activity;

    public TaxiCityAdapter(Activity activity, ArrayList<TaxiCityModel> allData) {
        this.activity = activity;
        this.allData = allData;
    }


    @Override
    public int getItemCount() {
        return allData.size();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity.getApplicationContext())
                                  .inflate(R.layout.header_item, parent, false);
        CityViewHolder viewHolder = new CityViewHolder(view);
        // A single listener, this adapter, is attached once per holder at creation. The tag set at
        // bind time tells it which city was tapped.
        viewHolder.mTextView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        TaxiCityModel item = allData.get(position);
        holder.mTextView.setText(item.name);
        holder.mTextView.setTag(item);

        // Math.random() times 0xFFFFFF plus 1 truncates to 1..0xFFFFFF. Negated, that gives -1
        // (0xFFFFFFFF) down to -0xFFFFFF (0xFF000001), so the alpha byte is always 0xFF. A new
        // color is drawn on every bind.
        if (item.isTitle) {
            // random opaque color for the title background
            int random = -(int) (Math.random() * 0x00FFFFFF + 0x001);

            // mutate() gives this row's background its own state, so setting the color does not
            // change other views that share the same drawable resource.
            GradientDrawable bgShape = (GradientDrawable) holder.mTitleText.getBackground().mutate();
            bgShape.setColor(random);

            holder.mTitleText.setText(item.title);
            holder.mTitleText.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the title's space in the layout, unlike GONE.
            holder.mTitleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Title and plain rows get different view types, so the RecyclerView recycles each kind
        // only into its own kind, even though onCreateViewHolder inflates the same layout for
        // both.
        return allData.get(position).isTitle ? 0 : 1;
    }
}
