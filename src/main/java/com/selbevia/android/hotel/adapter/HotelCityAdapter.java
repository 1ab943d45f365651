/*
 * Binds a list of HotelCityModel rows to a RecyclerView. Each row shows a city's spelling or name,
 * depending on CommonHelper.isEnlishLanuage, and title rows also show a section badge. The model
 * is stored as the name view's tag when the row is bound. A click reads that tag back and passes
 * it to the activity's saveData after a short delay.
 */
package com.selbevia.android.hotel.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.hotel.model.HotelCityModel;

import java.util.ArrayList;

/**
 * One hotel city per row; the first row of a section also shows its title badge. A tap hands the
 * row's HotelCityModel to the activity.
 */
public class HotelCityAdapter extends RecyclerView.Adapter<HotelCityAdapter.CityViewHolder>
        implements View.OnClickListener {
    private CityListActivity mActivity;
    private ArrayList<HotelCityModel> mData;

    public HotelCityAdapter(CityListActivity activity, ArrayList<HotelCityModel> allData) {
        mActivity = activity;
        mData = allData;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; title rows and plain rows differ only in the badge's
        // visibility, which onBindViewHolder sets.
        View view = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.header_item, parent, false);
        CityViewHolder viewHolder = new CityViewHolder(view);
        // Only the name text is clickable, not the whole row; the adapter itself is the listener,
        // so one instance serves every holder.
        viewHolder.mTextView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        HotelCityModel item = mData.get(position);
        if (CommonHelper.isEnlishLanuage(mActivity)) {
            holder.mTextView.setText(item.spelling);
        } else {
            holder.mTextView.setText(item.name);
        }
        holder.mTextView.setTag(item);

        if (item.isTitle) {
            // Produces an opaque random color: the product runs from 1 to 0xFFFFFF, and negating
            // it sets the top alpha byte, so 0x800000 becomes 0xFF800000.
            int random = -(int) (Math.random() * 0xFFFFFF + 1);
            // mutate() gives this badge its own drawable state, so recoloring it does not recolor
            // other badges that share the same background.
            GradientDrawable bgShape = (GradientDrawable) holder.mTitleText.getBackground().mutate();
            bgShape.setColor(random);
            holder.mTitleText.setText(item.title);
            holder.mTitleText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.mTitleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tag is read when the runnable runs, 200 ms after the click, so it is
                // whatever model is bound to this view at that moment.
                mActivity.saveData(view.getTag());
            }
        }, 200);
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows and plain rows get separate view types, so RecyclerView only reuses a holder
        // for a row of the same kind.
        return mData.get(position).isTitle ? 0 : 1;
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
