/*
 * Holds taxi orders in one list in which a null entry stands for the loading footer.
 * getItemViewType tests for null, onCreateViewHolder inflates either the footer (reusing
 * OrderPageAdapter.FooterHolder) or an order row, and onBindViewHolder fills time, status text,
 * addresses and price. setData appends a page, then a null only if setHasMoreItems(true) was
 * called beforehand, so the flag must be set first. Only clear notifies the RecyclerView; after
 * setData and removePositon the caller must notify.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.user.fragment.TaxiOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of my taxi orders, each page appended; while more pages are to come a null entry at the
 * end is the "loading" row, which the fragment removes before adding the next page. An order to be
 * paid (payStatus 1) has a pay button.
 */
public class TaxiOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context mContext;
    /**
     * May end with one null footer entry. getData returns this same list, null included, so
     * callers can read and change it directly.
     */
    private final ArrayList<TaxiOrderModel> mData = new ArrayList<TaxiOrderModel>();
    private boolean mHasMoreItems;
    private OnEditDoneListener mOnEditDoneListener;
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnEditDoneListener {
        void onEditDone(TaxiOrderModel data);
    }

    public interface OnConfirmedListener {
        void onConfirmed(TaxiOrderModel data);
    }

    public TaxiOrderListAdapter(TaxiOrderListFragment fragment, Context context) {
        mContext = context;
    }

    public void setOnEditDoneListener(OnEditDoneListener listener) {
        mOnEditDoneListener = listener;
    }

    public void setOnConfirmedListener(OnConfirmedListener listener) {
        mOnConfirmedListener = listener;
    }

    public List<TaxiOrderModel> getData() {
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces. Example: with more items flagged, 10 orders give 11 entries,
     * the last one null. A null left from an earlier page stays where it is, and any null position
     * renders as a loading row.
     */
    public void setData(ArrayList<TaxiOrderModel> data) {
        mData.addAll(data);
        if (mHasMoreItems) {
            mData.add(null);
        }
    }

    /**
     * Does not notify. The position must be within mData.
     */
    public void removePositon(int position) {
        mData.remove(position);
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
    }

    /**
     * The text of a taxi order status: 300 waiting for a driver, 35 taken, 311 untaken, 610
     * cancelled, 700 finished; "" for any other.
     */
    public static String getStatusName(Context context, int status) {
        switch (status) {
            case 300:
                return context.getString(R.string.taxi_status_waiting);
            case 35:
                return context.getString(R.string.taxi_status_taken);
            case 311:
                return context.getString(R.string.taxi_status_untaken);
            case 610:
                return context.getString(R.string.taxi_status_cancelled);
            case 700:
                return context.getString(R.string.taxi_status_finished);
            default:
                // Unknown codes give an empty status text rather than an error.
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer; every other entry is an order row.
        return mData.get(position) == null ? TYPE_FOOTER : TYPE_ORDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            // Shares the footer holder and layout with OrderPageAdapter, so both lists show the
            // same loading row.
            return new OrderPageAdapter.FooterHolder(inflater.inflate(R.layout.hotel_list_footer, parent, false));
        }
        return new OrderHolder(inflater.inflate(R.layout.taxi_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked first so the footer's holder is never cast to OrderHolder; its data entry is
        // null.
        if (holder instanceof OrderPageAdapter.FooterHolder) {
            ((OrderPageAdapter.FooterHolder) holder).mText.setText(R.string.loading_more);
            return;
        }
        final TaxiOrderModel model = mData.get(position);
        OrderHolder row = (OrderHolder) holder;
        row.mTime.setText(model.departureTime);
        row.mStatus.setText(getStatusName(mContext, model.status));
        row.mStart.setText(model.startAddr);
        row.mDest.setText(model.destAddr);
        // The currency string is put directly before the price, with no separator.
        row.mPrice.setText(mContext.getString(R.string.rmb) + model.price);
        // Shown only when payStatus is 1. The listener below is set either way but can only be
        // tapped while the button is visible.
        row.mPayBtn.setVisibility(model.payStatus == 1 ? View.VISIBLE : View.GONE);
        // Both listeners are rebuilt on each bind, so a recycled row reports the order now at its
        // position.
        row.mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnConfirmedListener.onConfirmed(model);
            }
        });
        // A tap anywhere else on the row goes to the edit listener.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEditDoneListener.onEditDone(model);
            }
        });
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView mTime;
        TextView mStatus;
        TextView mStart;
        TextView mDest;
        TextView mPrice;
        View mPayBtn;

        OrderHolder(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.order_time);
            mStatus = (TextView) itemView.findViewById(R.id.order_status);
            mStart = (TextView) itemView.findViewById(R.id.start_address);
            mDest = (TextView) itemView.findViewById(R.id.dest_address);
            mPrice = (TextView) itemView.findViewById(R.id.order_amount);
            mPayBtn = itemView.findViewById(R.id.pay_btn);
        }
    }
}
