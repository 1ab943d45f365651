/*
 * Binds hotel orders to rows of a RecyclerView list. The base OrderPageAdapter asks for an order
 * row through createOrderHolder and fills it through bindOrder. bindOrder turns the numeric status
 * into text through STATUS_NAMES and formats dates, room and price. A tap on a row hands its model
 * to OnClickItemListener.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelOrderModel;
import com.selbevia.android.user.fragment.OrderListFragment;
import com.selbevia.android.utils.StringUtils;

/**
 * Rows of my hotel orders; while more pages are to come the last row says the next page is
 * loading.
 */
public class HotelOrderAdapter extends OrderPageAdapter<HotelOrderModel> {
    /**
     * Status text by code: status n uses entry n − 1, so codes 1 to 11 are covered.
     */
    private static final int[] STATUS_NAMES = {R.string.handle_ing, R.string.already_cancel, R.string.hotel_confirm,
            R.string.consumer_in, R.string.consumer_already_in, R.string.temporary_storage, R.string.already_pay,
            R.string.refund_money_ing, R.string.already_refund_money, R.string.already_del, R.string.refund_money_failed};

    /**
     * Each row click calls this with no null check, so it must be set before rows can be clicked.
     */
    private OnClickItemListener mOnClickItemListener;

    public interface OnClickItemListener {
        void setOnClickItem(HotelOrderModel model);
    }

    /**
     * Only the context reaches the base class. mContext in bindOrder comes from there.
     */
    public HotelOrderAdapter(OrderListFragment fragment, Context context) {
        super(context);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createOrderHolder(LayoutInflater inflater, ViewGroup parent) {
        // bindOrder casts its holder back to this OrderHolder, so the two must stay paired.
        return new OrderHolder(inflater.inflate(R.layout.hotel_order_item, parent, false));
    }

    @Override
    protected void bindOrder(RecyclerView.ViewHolder holder, final HotelOrderModel model) {
        OrderHolder row = (OrderHolder) holder;
        row.mHotelName.setText(model.hotelName);
        // For example, status 3 shows hotel_confirm and status 11 shows refund_money_failed. 0,
        // negatives or anything above 11 show empty text instead of failing.
        row.mStatus.setText(model.status >= 1 && model.status <= STATUS_NAMES.length
                ? mContext.getString(STATUS_NAMES[model.status - 1]) : "");
        row.mDates.setText(model.comeDate + " - " + model.leaveDate);
        // Room type, a space, then the count followed by the room unit string.
        row.mRoom.setText(model.roomTypeName + " " + model.roomNumber + mContext.getString(R.string.hotel_count_room));
        row.mAmount.setText(StringUtils.getPriceString(mContext, model.amount));
        // With no order date the line is left empty, rather than showing the label with nothing
        // after it.
        row.mOrderTime.setText(StringUtils.isEmpty(model.orderDate) ? ""
                : mContext.getString(R.string.order_list_booked_at, model.orderDate));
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
        TextView mHotelName;
        TextView mStatus;
        TextView mDates;
        TextView mRoom;
        TextView mAmount;
        TextView mOrderTime;

        OrderHolder(View itemView) {
            super(itemView);
            mHotelName = (TextView) itemView.findViewById(R.id.hotel_name);
            mStatus = (TextView) itemView.findViewById(R.id.order_status);
            mDates = (TextView) itemView.findViewById(R.id.stay_dates);
            mRoom = (TextView) itemView.findViewById(R.id.room_name);
            mAmount = (TextView) itemView.findViewById(R.id.order_amount);
            mOrderTime = (TextView) itemView.findViewById(R.id.order_time);
        }
    }
}
