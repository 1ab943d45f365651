/*
 * Lists the cities that match a search in a RecyclerView. setResult swaps in the items and the
 * type that says how to read them. onBindViewHolder casts each item by that type and shows its
 * English or local name. The bound item is stored as the row's tag, and onClick hands that tag to
 * CityListActivity.saveData.
 */
package com.selbevia.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.business.train.TrainCityModel;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.hotel.model.HotelCityModel;

import java.util.ArrayList;

/**
 * The cities matching the search text. The result type says what the items are: 0 FlightCityModel,
 * 11 HotelCityModel, 2 TrainCityModel. A tap hands the item to the activity.
 */
public class CitySearchResultAdapter extends RecyclerView.Adapter<CitySearchResultAdapter.ResultViewHolder>
        implements View.OnClickListener {
    private CityListActivity mActivity;
    private ArrayList<Object> mItems = new ArrayList<Object>();
    private int mType;

    public CitySearchResultAdapter(CityListActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the list and type without notifying the adapter, so the caller must call
     * notifyDataSetChanged before the RecyclerView shows the change.
     */
    public void setResult(ArrayList<Object> items, int type) {
        mItems = items;
        mType = type;
    }

    /**
     * Also does not notify the adapter, and it keeps mType as it was.
     */
    public void clear() {
        mItems = new ArrayList<Object>();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.city_search_result_item, parent, false);
        ResultViewHolder holder = new ResultViewHolder(view);
        // Only the text view listens for taps, and every holder shares this adapter as its
        // listener.
        holder.mTextView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        Object item = mItems.get(position);
        boolean english = CommonHelper.isEnlishLanuage(mActivity);
        String text;
        // Only 0 and 11 are checked; any other type, not just 2, is cast to TrainCityModel.
        switch (mType) {
            case 0:
                FlightCityModel flightCity = (FlightCityModel) item;
                text = english ? flightCity.enName : flightCity.name;
                break;
            case 11:
                HotelCityModel hotelCity = (HotelCityModel) item;
                text = english ? hotelCity.spelling : hotelCity.name;
                break;
            default:
                TrainCityModel trainCity = (TrainCityModel) item;
                text = english ? trainCity.siteSpell : trainCity.siteName;
                break;
        }
        holder.mTextView.setText(text);
        // The tag carries the bound item to onClick, so a recycled row always reports the item it
        // shows now.
        holder.mTextView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClick(final View view) {
        // saveData runs 200 ms after the tap, with whatever tag the view holds at that moment.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.saveData(view.getTag());
            }
        }, 200);
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ResultViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
