/*
 * Binds flight orders to rows of a RecyclerView list. The base OrderPageAdapter asks for an order
 * row through createOrderHolder and fills it through bindOrder, which reads display fields already
 * set on each FlightOrderModel. A tap on a row hands its model to OnClickItemListener.
 */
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

/**
 * Rows of my flight orders, from the display fields OrderListFragment fills in; while more pages
 * are to come the last row says the next page is loading.
 */
public class FlightOrderAdapter extends OrderPageAdapter<FlightOrderModel> {

    /**
     * Each row click calls this with no null check, so it must be set before rows can be clicked.
     */
    private OnClickItemListener mOnClickItemListener;

    public interface OnClickItemListener {
        void setOnClickItem(FlightOrderModel model);
    }

    /**
     * Only the context reaches the base class. mContext in bindOrder comes from there.
     */
    public FlightOrderAdapter(OrderListFragment fragment, Context context) {
        super(context);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createOrderHolder(LayoutInflater inflater, ViewGroup parent) {
        // bindOrder casts its holder back to this OrderHolder, so the two must stay paired.
        return new OrderHolder(inflater.inflate(R.layout.flight_order_item, parent, false));
    }

    @Override
    protected void bindOrder(RecyclerView.ViewHolder holder, final FlightOrderModel model) {
        OrderHolder row = (OrderHolder) holder;
        // airlogoResId must be a valid drawable resource id, or setImageResource cannot load it.
        row.mLogo.setImageResource(model.airlogoResId);
        // Only the first flight segment is shown, so flights must hold at least one entry.
        row.mFlight.setText(model.airLineName + " " + model.flights.get(0).flight);
        row.mStatus.setText(model.statusStr);
        row.mDate.setText(model.takeOffDate);
        row.mTakeOffTime.setText(model.takeOffTime);
        row.mArriveTime.setText(model.arriveTime);
        row.mDepartPort.setText(model.dAirPortName);
        row.mArrivePort.setText(model.aAirPortName);
        row.mClassName.setText(model.className);
        // The amount is shown as is, after the rmb prefix string.
        row.mAmount.setText(mContext.getString(R.string.rmb) + model.amount);
        // The booking time is filled into the order_list_booked_at resource string.
        row.mOrderTime.setText(mContext.getString(R.string.order_list_booked_at, model.orderDateStr));
        // The listener is reset on each bind, so a recycled row reports the model it now shows.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.setOnClickItem(model);
            }
        });
    }

    /**
     * Looks each view up once per inflated row, so binding does no findViewById calls.
     */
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
}
