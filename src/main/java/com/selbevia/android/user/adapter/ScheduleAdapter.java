/*
 * Lays several lists of schedule view models end to end in one RecyclerView without copying them.
 * getItemCount sums their sizes, and getItem walks the lists to map a position to a row. getData
 * flattens all lists into a fresh list in the same order. onBindViewHolder resets the reused row,
 * chooses its content by modelType, and sends taps to the click listener with a numeric flag and
 * approval buttons to the edit listener. Nothing here notifies the RecyclerView, so the caller
 * must do so after adding or changing lists.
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
import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.taxi.TaxiOrderModel;
import com.selbevia.android.fragment.ScheduleFragment;
import com.selbevia.android.user.model.ScheduletemViewModel;
import com.selbevia.android.user.model.TrainOrderItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home schedule: taxi, flight and train orders awaiting payment, approvals waiting
 * for the user (with approve and reject), or one "nothing to do" row. It shows the lists it is
 * given as they are now: adding a list it already shows adds nothing, and a row removed from its
 * list leaves the schedule on the next redraw.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {
    /**
     * Minutes a flight order has to be paid, counted by payStatus from the order's create time.
     */
    private static final long FLIGHT_PAY_MINUTES = 30;
    /**
     * Minutes a train order has to be paid, counted the same way.
     */
    private static final long TRAIN_PAY_MINUTES = 60;

    private final Context mContext;
    /**
     * Lists kept as given and in the order they were added; that order sets the order of the rows.
     */
    private final List<ArrayList<ScheduletemViewModel>> mLists = new ArrayList<ArrayList<ScheduletemViewModel>>();
    private OnEditFinishedListener mOnEditFinishedListener;
    private OnClickFinishedListener mOnClickFinishedListener;

    public interface OnEditFinishedListener {
        void setOnEditFinished(ScheduletemViewModel model, boolean isReject);
    }

    public interface OnClickFinishedListener {
        void setOnClickFinishedListener(int flag, ScheduletemViewModel viewModel);
    }

    public ScheduleAdapter(ScheduleFragment fragment) {
        mContext = fragment.getActivity();
    }

    public void setOnEditFinishedListener(OnEditFinishedListener onEditFinishedListener) {
        mOnEditFinishedListener = onEditFinishedListener;
    }

    public void setOnClickFinishedListener(OnClickFinishedListener onClickFinishedListener) {
        mOnClickFinishedListener = onClickFinishedListener;
    }

    public void addAll(ArrayList<ScheduletemViewModel> data) {
        // Compared with ==, so an equal but different list instance is still added and its rows
        // appear a second time.
        for (ArrayList<ScheduletemViewModel> list : mLists) {
            if (list == data) {
                return;
            }
        }
        mLists.add(data);
    }

    public List<ScheduletemViewModel> getData() {
        // A new list on each call; changing it leaves the adapter's lists untouched.
        List<ScheduletemViewModel> data = new ArrayList<ScheduletemViewModel>();
        for (ArrayList<ScheduletemViewModel> list : mLists) {
            data.addAll(list);
        }
        return data;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ArrayList<ScheduletemViewModel> list : mLists) {
            count += list.size();
        }
        return count;
    }

    /** The row at the position of the lists laid end to end, read in place. */
    private ScheduletemViewModel getItem(int position) {
        // Example: lists of sizes 3 and 2 with position 4: 4 is not below 3, so it becomes 1; 1 is
        // below 2, so the result is index 1 of the second list.
        for (ArrayList<ScheduletemViewModel> list : mLists) {
            if (position < list.size()) {
                return list.get(position);
            }
            position -= list.size();
        }
        // Reached only when the position is at or past the total count.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.schedule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScheduletemViewModel model = getItem(position);
        // Every part is reset to the default first, because the holder may last have shown another
        // type. Without hiding mActions, a taxi row recycled from an approval row would still show
        // approve and reject.
        holder.mIcon.setVisibility(View.GONE);
        holder.mDetail.setVisibility(View.VISIBLE);
        holder.mStatus.setVisibility(View.VISIBLE);
        holder.mActions.setVisibility(View.GONE);
        // Clears any earlier click, so taxi rows and the empty row stay untappable.
        holder.itemView.setOnClickListener(null);
        switch (model.modelType) {
            // modelType 10 is a taxi order; it gets no setClick, so a tap does nothing.
            case 10:
                TaxiOrderModel taxi = model.taxiOrderModel;
                holder.mTitle.setText(R.string.schedule_title_taxi);
                holder.mDetail.setText(mContext.getString(R.string.schedule_detail, taxi.departureTime,
                        mContext.getString(R.string.schedule_route, taxi.startAddr, taxi.destAddr)));
                holder.mStatus.setText(R.string.schedule_wait_pay);
                break;
            case 2:
                FlightOrderModel flight = model.flightOrderModel;
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(flight.airlogoResId);
                // The title uses the flight number of the first segment, so flights must hold at
                // least one entry.
                holder.mTitle.setText(mContext.getString(R.string.schedule_title_flight, flight.airLineName, flight.flights.get(0).flight));
                holder.mDetail.setText(mContext.getString(R.string.schedule_detail, flight.takeOffDate + " " + flight.takeOffTime,
                        mContext.getString(R.string.schedule_route, flight.dAirPortName, flight.aAirPortName) + " " + flight.className));
                holder.mStatus.setText(payStatus(flight.createTime, FLIGHT_PAY_MINUTES));
                // The click listener receives flag 1 for flights, 2 for trains and 3 for
                // approvals.
                setClick(holder, 1, model);
                break;
            case 3:
                TrainOrderItemViewModel train = model.trainOrderItemModel;
                holder.mTitle.setText(mContext.getString(R.string.schedule_title_train, train.trainNumber));
                holder.mDetail.setText(mContext.getString(R.string.schedule_detail, train.departDate + " " + train.departTime,
                        mContext.getString(R.string.schedule_route, train.fromStation, train.toStation) + " " + train.seatName));
                holder.mStatus.setText(payStatus(train.createTime, TRAIN_PAY_MINUTES));
                setClick(holder, 2, model);
                break;
            case 5:
                ApprovalItemModel approval = model.approvalItemModel;
                holder.mTitle.setText(mContext.getString(R.string.schedule_title_approval, approval.applyUserName));
                holder.mDetail.setText(mContext.getString(R.string.schedule_detail, approval.takeOffTime,
                        approval.flightNo + " " + mContext.getString(R.string.schedule_route, approval.dCityName, approval.aCityName)));
                holder.mStatus.setText(R.string.schedule_wait_approval);
                holder.mActions.setVisibility(View.VISIBLE);
                // Approve reports isReject false and reject reports true. These listeners are not
                // cleared on rebind, but they can only be tapped while mActions is visible, and
                // only this case shows it.
                holder.mApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEditFinishedListener.setOnEditFinished(model, false);
                    }
                });
                holder.mReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEditFinishedListener.setOnEditFinished(model, true);
                    }
                });
                setClick(holder, 3, model);
                break;
            // Any other modelType is the nothing-to-do row, which shows only its title.
            default:
                holder.mTitle.setText(R.string.schedule_empty);
                holder.mDetail.setVisibility(View.GONE);
                holder.mStatus.setVisibility(View.GONE);
                break;
        }
    }

    private void setClick(ViewHolder holder, final int flag, final ScheduletemViewModel model) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickFinishedListener.setOnClickFinishedListener(flag, model);
            }
        });
    }

    /**
     * The minutes left to pay of an order created at createTime ("...(millis)..."), or just
     * "awaiting payment" once they are over.
     */
    private String payStatus(String createTime, long payMinutes) {
        // Parses the digits between the first "(" and the first ")" as epoch milliseconds. Without
        // both parentheses, substring throws StringIndexOutOfBoundsException; text that is not a
        // number throws NumberFormatException.
        long created = Long.parseLong(createTime.substring(createTime.indexOf("(") + 1, createTime.indexOf(")")));
        // Elapsed time is truncated to whole minutes. A flight created 10.5 minutes ago has 30 -
        // 10 = 20 minutes left. A train order created 75 minutes ago gives 60 - 75 = -15, which
        // shows the plain awaiting-payment text.
        long left = payMinutes - (System.currentTimeMillis() - created) / 60000;
        // Zero minutes left counts as over.
        if (left > 0) {
            return mContext.getString(R.string.schedule_pay_left, left);
        }
        return mContext.getString(R.string.schedule_wait_pay);
    }

    /**
     * mActions wraps the approve and reject buttons and is shown only for approval rows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mTitle;
        TextView mDetail;
        TextView mStatus;
        View mActions;
        View mApprove;
        View mReject;

        ViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.schedule_icon);
            mTitle = (TextView) itemView.findViewById(R.id.schedule_title);
            mDetail = (TextView) itemView.findViewById(R.id.schedule_detail);
            mStatus = (TextView) itemView.findViewById(R.id.schedule_status);
            mActions = itemView.findViewById(R.id.schedule_actions);
            mApprove = itemView.findViewById(R.id.schedule_approve);
            mReject = itemView.findViewById(R.id.schedule_reject);
        }
    }
}
