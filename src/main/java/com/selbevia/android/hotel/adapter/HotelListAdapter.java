/*
 * Holds hotel search results for a RecyclerView and keeps a single null entry at the end of the
 * list as the footer row. getItemViewType turns that null into the footer type, and
 * onCreateViewHolder picks the layout by type. onBindViewHolder then fills either the footer, from
 * mHasMoreItems, or a hotel row, from its model. No method here calls notify, so the caller
 * refreshes the RecyclerView after changing data.
 */
package com.selbevia.android.hotel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelListModel;
import com.selbevia.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Hotel search results. The last row is always a footer (a null entry) that says whether more
 * pages are loading; addAll puts it back after the new hotels.
 */
public class HotelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HOTEL = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context mContext;
    private final ArrayList<HotelListModel> mData = new ArrayList<HotelListModel>();
    private OnEditFinishedListener mOnEditFinishedListener;
    private boolean mShowDistance = false;
    /**
     * Starts true, so the footer shows the loading state until setHasMoreItems(false) is called
     * and the footer is bound again.
     */
    private boolean mHasMoreItems = true;

    public interface OnEditFinishedListener {
        void setOnEditFinished(HotelListModel model);
    }

    public HotelListAdapter(Context context) {
        mContext = context;
    }

    public void setOnEditFinishedListener(OnEditFinishedListener onEditFinishedListener) {
        mOnEditFinishedListener = onEditFinishedListener;
    }

    /**
     * This also removes the footer; the list stays empty, with no footer row, until the next
     * addAll.
     */
    public void clearData() {
        mData.clear();
    }

    public void addAll(ArrayList<HotelListModel> data) {
        // ArrayList.remove(Object) drops the first null, which is the old footer, and does nothing
        // when there is none; for example [A, B, null] plus [C] becomes [A, B, C, null].
        mData.remove(null);
        mData.addAll(data);
        mData.add(null);
    }

    public void removePosition(int position) {
        // Given the last index, this removes the footer itself.
        mData.remove(position);
    }

    public HotelListModel getItem(int position) {
        // Returns null for the footer position.
        return mData.get(position);
    }

    public void showDistance(boolean showDistance) {
        mShowDistance = showDistance;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position) == null ? TYPE_FOOTER : TYPE_HOTEL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.hotel_list_footer, parent, false));
        }
        return new HotelHolder(inflater.inflate(R.layout.hotel_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.mProgress.setVisibility(mHasMoreItems ? View.VISIBLE : View.GONE);
            footer.mText.setText(mHasMoreItems ? R.string.loading_more : R.string.hotel_list_no_more);
            return;
        }
        final HotelListModel model = mData.get(position);
        HotelHolder row = (HotelHolder) holder;
        row.mName.setText(model.hotelName);
        // An empty score leaves the field blank instead of formatting the score string around
        // nothing.
        row.mScore.setText(StringUtils.isEmpty(model.score) ? ""
                : mContext.getString(R.string.hotel_list_score, model.score));
        // The distance replaces the address only when the flag is on and this hotel has a
        // distance; otherwise the address is shown.
        row.mAddress.setText(mShowDistance && model.distance != null ? model.distance : model.address);
        row.mPrice.setText(mContext.getString(R.string.hotel_list_price_from,
                mContext.getString(R.string.rmb), (int) model.lowestPrice));
        if (StringUtils.isEmpty(model.img)) {
            // Without an image URL the placeholder is set directly and Picasso is not called.
            row.mImage.setImageResource(R.drawable.place_holder);
        } else {
            Picasso.with(mContext).load(model.img).placeholder(R.drawable.place_holder).into(row.mImage);
        }
        // A new listener is set on each bind and captures this row's model, so a recycled row
        // reports the hotel it now shows. setOnEditFinishedListener must be called before any tap,
        // because there is no null check.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEditFinishedListener.setOnEditFinished(model);
            }
        });
    }

    static class HotelHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mName;
        TextView mScore;
        TextView mAddress;
        TextView mPrice;

        HotelHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.hotel_image);
            mName = (TextView) itemView.findViewById(R.id.hotel_name);
            mScore = (TextView) itemView.findViewById(R.id.hotel_score);
            mAddress = (TextView) itemView.findViewById(R.id.hotel_address);
            mPrice = (TextView) itemView.findViewById(R.id.hotel_price);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        View mProgress;
        TextView mText;

        FooterHolder(View itemView) {
            super(itemView);
            mProgress = itemView.findViewById(R.id.footer_progress);
            mText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }
}
