/*
 * Train order rows built on OrderPageAdapter, which owns paging and the footer. This class only
 * inflates train_order_item, binds one TrainOrderItemViewModel per row and forwards row taps to
 * OnClickItemListener. Status text comes by index from the train_order_status string array.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.user.fragment.OrderListFragment;
import com.selbevia.android.user.model.TrainOrderItemViewModel;

/**
 * Rows of my train orders (first ticket of each); while more pages are to come the last row says
 * the next page is loading.
 */
public class TrainOrderAdapter extends OrderPageAdapter<TrainOrderItemViewModel> {

    private OnClickItemListener mOnClickItemListener;

    public interface OnClickItemListener {
        void setOnClickItem(TrainOrderItemViewModel model);
    }

    public TrainOrderAdapter(OrderListFragment fragment, Context context) {
        super(context);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createOrderHolder(LayoutInflater inflater, ViewGroup parent) {
        return new OrderHolder(inflater.inflate(R.layout.train_order_item, parent, false));
    }

    /** The text of a train order status, an index into train_order_status; "" for any other. */
    public static String getStatusName(Context context, int status) {
        // The array is read from resources on each call.
        String[] statusNames = context.getResources().getStringArray(R.array.train_order_status);
        // Example: with 5 names, status 4 gives the fifth name, while status 5 or -1 gives "".
        return status >= 0 && status < statusNames.length ? statusNames[status] : "";
    }

    @Override
    protected void bindOrder(RecyclerView.ViewHolder holder, final TrainOrderItemViewModel model) {
        OrderHolder row = (OrderHolder) holder;
        row.mTrainNumber.setText(model.trainNumber);
        row.mStatus.setText(getStatusName(mContext, model.status));
        row.mRoute.setText(model.fromStation + " - " + model.toStation);
        // Shown as "date departure - arrival" on one line.
        row.mDepart.setText(model.departDate + " " + model.departTime + " - " + model.arriveTime);
        // Seat name and ticket count fill the train_order_seat_count format string.
        row.mSeat.setText(mContext.getString(R.string.train_order_seat_count, model.seatName, model.ticketQuatity));
        row.mAmount.setText(mContext.getString(R.string.rmb) + model.amount);
        row.mOrderTime.setText(mContext.getString(R.string.order_list_booked_at, model.createTime));
        // Rebuilt on each bind, so a recycled row reports its current model.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so the listener must be set before rows can be
                // tapped.
                mOnClickItemListener.setOnClickItem(model);
            }
        });
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView mTrainNumber;
        TextView mStatus;
        TextView mRoute;
        TextView mDepart;
        TextView mSeat;
        TextView mAmount;
        TextView mOrderTime;

        OrderHolder(View itemView) {
            super(itemView);
            mTrainNumber = (TextView) itemView.findViewById(R.id.train_number);
            mStatus = (TextView) itemView.findViewById(R.id.order_status);
            mRoute = (TextView) itemView.findViewById(R.id.train_route);
            mDepart = (TextView) itemView.findViewById(R.id.depart_time);
            mSeat = (TextView) itemView.findViewById(R.id.seat_name);
            mAmount = (TextView) itemView.findViewById(R.id.order_amount);
            mOrderTime = (TextView) itemView.findViewById(R.id.order_time);
        }
    }
}
