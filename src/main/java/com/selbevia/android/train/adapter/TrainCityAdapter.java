/*
 * Shows train city rows in a RecyclerView and hands a tapped city back to CityListActivity. Each
 * row is a city name plus an optional header label. onBindViewHolder stores each TrainCityModel as
 * the tag of its text view, and onClick later reads that tag and passes it to activity.saveData.
 * The list given to the constructor is displayed by reference.
 */
package com.selbevia.android.train.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.helper.CommonHelper;

import java.util.List;

public class TrainCityAdapter extends RecyclerView.Adapter<TrainCityAdapter.CityViewHolder>
        implements View.OnClickListener {

    private CityListActivity activity;

    private List<TrainCityModel> data;


    public TrainCityAdapter(CityListActivity activity, boolean isDepartCity, List<TrainCityModel> allData) {
        this.activity = activity;
        this.data = allData;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type inflates the same header_item layout, so title rows differ only by the
        // label visibility set in onBindViewHolder.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.header_item, parent, false);
        CityViewHolder viewHolder = new CityViewHolder(view);
        viewHolder.mTextView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        TrainCityModel item = data.get(position);
        // English shows the spelling field; any other language shows the site name.
        if (CommonHelper.isEnlishLanuage(activity)) {
            holder.mTextView.setText(item.siteSpell);
        } else {
            holder.mTextView.setText(item.siteName);
        }
        holder.mTextView.setTag(item);

        if (item.isTitle) {
            // The random value n lies in 1..0xFFFFFF, and -n as an int is 0x100000000 - n, between
            // 0xFF000001 and 0xFFFFFFFF. The colour is therefore always fully opaque; for example,
            // n = 1 gives opaque white.
            int random = -(int) (Math.random() * 0xFFFFFF + 1);
            // mutate() gives this view its own drawable state, so recolouring one header leaves
            // other rows' shared background alone.
            GradientDrawable bgShape = (GradientDrawable) holder.mTitleText.getBackground().mutate();
            bgShape.setColor(random);
            holder.mTitleText.setText(item.title);
            holder.mTitleText.setVisibility(View.VISIBLE);
        } else {
            holder.mTitleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(final View view) {
        // The tag is read when the runnable runs, 200 ms after the tap, so it is whichever item is
        // bound to the view at that moment.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.saveData(view.getTag());
            }
        }, 200);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isTitle ? 0 : 1;
    }

    public int getCount() {
        return data.size();
    }


    static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        TextView mTitleText;

        public CityViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.text);
            mTitleText = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
