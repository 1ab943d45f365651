/*
 * Base for paged order lists: it keeps orders in its own list and, while the more-data flag is
 * set, reports one extra position past the last order, filled by a footer with the loading-more
 * text. Subclasses inflate and fill order rows through createOrderHolder and bindOrder. setData,
 * addData and setHasMoreData change state without notifying the RecyclerView, so the caller must
 * notify afterwards. clear notifies by itself.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;

import java.util.ArrayList;

/**
 * Rows of the orders loaded so far, page by page; while more pages are to come the last row says
 * the next page is loading. Subclasses draw an order's row.
 */
public abstract class OrderPageAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_FOOTER = 1;

    protected final Context mContext;
    /**
     * setData and addData copy elements into this list, so later changes to the caller's list do
     * not show here.
     */
    private final ArrayList<T> mData = new ArrayList<T>();
    private boolean mHasMoreData;

    /**
     * Package-private, so only subclasses in this package can construct it.
     */
    OrderPageAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<T> data) {
        mData.clear();
        mData.addAll(data);
    }

    public void addData(ArrayList<T> data) {
        mData.addAll(data);
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public void clear() {
        mData.clear();
        mHasMoreData = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 20 orders with more data to come gives 21 positions, and position 20 is the
        // footer.
        return mData.size() + (mHasMoreData ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past mData.size() is the footer, which exists only while mHasMoreData
        // is true.
        return position < mData.size() ? TYPE_ORDER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.hotel_list_footer, parent, false));
        }
        return createOrderHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked before mData.get, because the footer's position lies outside mData.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).mText.setText(R.string.loading_more);
            return;
        }
        bindOrder(holder, mData.get(position));
    }

    protected abstract RecyclerView.ViewHolder createOrderHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindOrder(RecyclerView.ViewHolder holder, T model);

    /**
     * Also used by TaxiOrderListAdapter for its loading row, so both depend on footer_text in
     * hotel_list_footer.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView mText;

        FooterHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }
}
