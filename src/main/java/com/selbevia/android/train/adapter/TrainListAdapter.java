/*
 * Backs the train results list using two lists: the full result set from the constructor and a
 * displayed list that filter fills. The displayed list holds all trains, only trains numbered
 * G/D/C, or the rest. onBindViewHolder draws each row from the displayed list, including its
 * cheapest seat, and tags the row with its position. onClick uses that position to find the model
 * again and asks TrainListActivity to show its details. The displayed list starts empty, so no
 * rows appear until setData or filter supplies one. Each row fades and slides in the first time a
 * position beyond any earlier one is bound.
 */
package com.selbevia.android.train.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.train.activity.TrainListActivity;
import com.selbevia.android.utils.DateUtils;

import java.util.ArrayList;

/**
 * 火车列表的适配器
 */
public class TrainListAdapter extends RecyclerView.Adapter<TrainListAdapter.TrainItemViewHolder>
        implements View.OnClickListener {

    private TrainListActivity context;

    /**
     * Rows currently shown; getItemCount, onBindViewHolder, onClick and getAllData all read this
     * list.
     */
    private ArrayList<TrainListModel> data = new ArrayList<>();
    /**
     * Full result set from the constructor; filter always derives from this list, never from the
     * displayed one.
     */
    private ArrayList<TrainListModel> Data;

    private CorpPolicyResponse policy;
    private int height;

    public TrainListAdapter(TrainListActivity context, ArrayList<TrainListModel> data) {
        this.context = context;
        this.Data = data;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        TrainListModel model = data.get(position);
        context.showDetailView(v, model);
    }

    /**
     * While the current list is non-null, the argument replaces it by reference, so after
     * filter(0) both fields point at the same list object.
     */
    public void setData(ArrayList<TrainListModel> data) {
        if (this.data != null) {
            this.data = data;
        } else {
            this.data.addAll(data);
        }
    }

    public void setPolicy(CorpPolicyResponse policy) {
        this.policy = policy;
    }

    /**
     * 0 shows every train, 1 only numbers starting with G, D or C, and 2 all others; any other
     * value leaves the rows unchanged. Each handled case refreshes the whole list.
     */
    public void filter(int filterType) {

        switch (filterType) {

            case 0:
                if(Data.size()==0){

                }
                setData(Data);
                notifyDataSetChanged();
                break;

            case 1:
                ArrayList<TrainListModel> list = filterHighSpeedTrain();
                if(list.size()==0){

                }
                setData(list);
                notifyDataSetChanged();
                break;

            case 2:
                ArrayList<TrainListModel> list1 = filterNormalTrain();
                if(list1.size()==0){

                }
                setData(list1);
                notifyDataSetChanged();
                break;

            default:
                break;

        }

    }

    private ArrayList<TrainListModel> filterHighSpeedTrain() {
        ArrayList<TrainListModel> list = new ArrayList<>();
        for (TrainListModel model : Data) {
            String number = model.trainNumber;
            // Classification rests only on the first letter: for example, "G102" and "D3" land
            // here, while "K7" and "Z4" go to filterNormalTrain.
            if (number.startsWith("G") || number.startsWith("D") || number.startsWith("C")) {
                list.add(model);
            }
        }

        return list;
    }

    private ArrayList<TrainListModel> filterNormalTrain() {
        ArrayList<TrainListModel> list = new ArrayList<>();
        for (TrainListModel model : Data) {
            String number = model.trainNumber;
            // Exact complement of filterHighSpeedTrain, so the two lists together hold every train
            // exactly once.
            if (!number.startsWith("G") && !number.startsWith("D") && !number.startsWith("C")) {
                list.add(model);
            }
        }

        return list;
    }

    @Override
    public TrainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.train_list_item, null);
        TrainItemViewHolder viewHolder = new TrainItemViewHolder(convertView);
        convertView.setTag(viewHolder);
        return viewHolder;
    }

    private int lastPosition;

    public void setHeight(int h) {
        this.height = h;
    }

    @Override
    public void onBindViewHolder(TrainItemViewHolder holder, int position) {
        TrainListModel model = data.get(position);
        // Only the last row shows the footer view.
        if (position == getItemCount() - 1) {
            holder.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.footerView.setVisibility(View.GONE);
        }

        holder.number.setText(model.trainNumber);
        holder.departTime.setText(model.departTime);
        holder.arriveTime.setText(model.arriveTime);

        // The start or end marker appears only when the train begins or ends at that station;
        // otherwise the pass-by icon is used.
        if (model.isFirstStation) {
            holder.departStation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_train_start, 0, 0, 0);
        } else {
            holder.departStation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_train_passby, 0, 0, 0);
        }
        holder.departStation.setText(model.fromStationName);

        if (model.isLastStation) {
            holder.arriveStation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_train_end, 0, 0, 0);
        } else {
            holder.arriveStation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_train_passby, 0, 0, 0);
        }
        holder.arriveStation.setText(model.toStationName);
        holder.duration.setText(DateUtils.convertDuration(model.runTime));
        double price = 0;
        String type = null;
        // With no seats, the price view is cleared.
        if (model.seats.size() > 0) {
            // 找出最低价的座位
            SeatModel tmp = model.seats.get(0);
            // Seeds with the first seat, then scans all seats; strict < keeps the earliest seat on
            // ties. For prices "120", "88", "88" the result is 88 with the second seat's name.
            // Each seatPrice must parse as a double.
            price = Double.parseDouble(tmp.seatPrice);
            type = tmp.seatName;
            for (int i = 0; i < model.seats.size(); i++) {
                double price2 = Double.parseDouble(model.seats.get(i).seatPrice);
                if (price2 < price) {
                    price = price2;
                    type = model.seats.get(i).seatName;
                }
            }

            //价格的展示：座位类型 ￥价格
            String priceStr = String.format(context.getString(R.string.train_lowest_price), type, price);
            SpannableString span = new SpannableString(priceStr);
            int index = priceStr.indexOf("￥");  //￥与其后的价格使用不同的文字样式，所以需要单独获得￥的位置
            // The ￥ sign gets text_rmb_style, and every character after it to the end gets
            // text_price_style. The seat name before the sign keeps the view's own style.
            span.setSpan(new TextAppearanceSpan(context, R.style.text_rmb_style), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(context, R.style.text_price_style), index + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colour and bold are reset on every bind because holders are reused across rows.
            holder.price.setTextColor(0xFF666666);
            holder.price.getPaint().setFakeBoldText(false);
            holder.price.setText(span);
        } else {
            // Clearing matters because a reused holder may still show another train's price.
            holder.price.setText("");
        }

        // The tag is the position at bind time; onClick uses it as an index into the displayed
        // list.
        holder.contentView.setTag(position);
        holder.contentView.setOnClickListener(this);

        setAnimation(holder.cardView, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // lastPosition starts at 0, so row 0 never animates. Rows shown again when scrolling back
        // up are not animated either, because their positions do not exceed the highest one
        // already seen.
        if (position > lastPosition) {
            ObjectAnimator alpha_Anim = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f, 1.0f);
            // The card starts one measured height lower and moves to its resting place while
            // fading in, both over 240 ms.
            ObjectAnimator translate_Anim = ObjectAnimator.ofFloat(viewToAnimate, "translationY", viewToAnimate.getMeasuredHeight(), 0);
            AnimatorSet atr = new AnimatorSet();
            atr.playTogether(alpha_Anim, translate_Anim);
            atr.setDuration(240);
            atr.start();
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the displayed list itself, so changes made through it alter the rows.
     */
    public ArrayList<TrainListModel> getAllData() {
        return data;
    }


    public static class TrainItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        View footerView;
        TextView number;
        TextView price;
        TextView departTime;
        TextView departStation;
        TextView arriveTime;
        TextView arriveStation;
        TextView duration;
        View contentView;

        public TrainItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            footerView = itemView.findViewById(R.id.foot);
            number = (TextView) itemView.findViewById(R.id.number);
            price = (TextView) itemView.findViewById(R.id.price);
            departTime = (TextView) itemView.findViewById(R.id.depart_time);
            departStation = (TextView) itemView.findViewById(R.id.depart_station);
            arriveTime = (TextView) itemView.findViewById(R.id.arrive_time);
            arriveStation = (TextView) itemView.findViewById(R.id.arrive_station);
            duration = (TextView) itemView.findViewById(R.id.duration);
            contentView = itemView.findViewById(R.id.content_layout);
        }
    }
}
