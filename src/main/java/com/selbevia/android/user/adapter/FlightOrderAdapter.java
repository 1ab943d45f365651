package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.user.fragment.OrderListFragment;

import java.util.ArrayList;

/**
 * Rows of my flight orders, from the display fields OrderListFragment fills in; while more pages
 * are to come the last row says the next page is loading.
 */
public class FlightOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context mContext;
    private final ArrayList<FlightOrderModel> mData = new ArrayList<FlightOrderModel>();
    private boolean mHasMoreData;
    private OnClickItemListener mOnClickItemListener;

    public interface OnClickItemListener {
        void setOnClickItem(FlightOrderModel model);
    }

    public FlightOrderAdapter(OrderListFragment fragment, Context context) {
        mContext = context;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    public void setData(ArrayList<FlightOrderModel> data) {
        mData.clear();
        mData.addAll(data);
    }

    public void addData(ArrayList<FlightOrderModel> data) {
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
        return mData.size() + (mHasMoreData ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? TYPE_ORDER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.hotel_list_footer, parent, false));
        }
        return new OrderHolder(inflater.inflate(R.layout.flight_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).mText.setText(R.string.loading_more);
            return;
        }
        final FlightOrderModel model = mData.get(position);
        OrderHolder row = (OrderHolder) holder;
        row.mLogo.setImageResource(model.airlogoResId);
        row.mFlight.setText(model.airLineName + " " + model.flights.get(0).flight);
        row.mStatus.setText(model.statusStr);
        row.mDate.setText(model.takeOffDate);
        row.mTakeOffTime.setText(model.takeOffTime);
        row.mArriveTime.setText(model.arriveTime);
        row.mDepartPort.setText(model.dAirPortName);
        row.mArrivePort.setText(model.aAirPortName);
        row.mClassName.setText(model.className);
        row.mAmount.setText(mContext.getString(R.string.rmb) + model.amount);
        row.mOrderTime.setText(mContext.getString(R.string.order_list_booked_at, model.orderDateStr));
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.setOnClickItem(model);
            }
        });
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        ImageView mLogo;
        TextView mFlight;
        TextView mStatus;
        TextView mDate;
        TextView mTakeOffTime;
        TextView mArriveTime;
        TextView mDepartPort;
        TextView mArrivePort;
        TextView mClassName;
        TextView mAmount;
        TextView mOrderTime;

        OrderHolder(View itemView) {
            super(itemView);
            mLogo = (ImageView) itemView.findViewById(R.id.airline_logo);
            mFlight = (TextView) itemView.findViewById(R.id.flight_name);
            mStatus = (TextView) itemView.findViewById(R.id.order_status);
            mDate = (TextView) itemView.findViewById(R.id.depart_date);
            mTakeOffTime = (TextView) itemView.findViewById(R.id.depart_time);
            mArriveTime = (TextView) itemView.findViewById(R.id.arrive_time);
            mDepartPort = (TextView) itemView.findViewById(R.id.depart_place);
            mArrivePort = (TextView) itemView.findViewById(R.id.arrive_place);
            mClassName = (TextView) itemView.findViewById(R.id.seat_class);
            mAmount = (TextView) itemView.findViewById(R.id.order_amount);
            mOrderTime = (TextView) itemView.findViewById(R.id.order_time);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView mText;

        FooterHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }
}
