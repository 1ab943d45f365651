/*
 * Lists suggestion models and reports the one tapped. The caller fills it with clearData and
 * addAll, neither of which notifies the RecyclerView, so a notify call must follow. A row shows
 * the hotel name when the model carries a hotel, otherwise the model's own name. A tap hands the
 * model to OnEditDoneListener.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;

import java.util.ArrayList;

/**
 * Suggestions of the hotel list's search box: hotels by name, then business areas and districts.
 */
public class QuerySuggestionsAdapter extends RecyclerView.Adapter<QuerySuggestionsAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Own container: addAll appends the caller's elements and clearData empties it, so later edits
     * to the caller's list are not seen.
     */
    private final ArrayList<GetBusinessAndDistinctList> mData = new ArrayList<GetBusinessAndDistinctList>();
    private OnEditDoneListener mOnEditDoneListener;

    public interface OnEditDoneListener {
        void onEditDone(GetBusinessAndDistinctList model);
    }

    public QuerySuggestionsAdapter(Context context) {
        mContext = context;
    }

    public void setOnEditDoneListener(OnEditDoneListener onEditDoneListener) {
        mOnEditDoneListener = onEditDoneListener;
    }

    public void clearData() {
        mData.clear();
    }

    public void addAll(ArrayList<GetBusinessAndDistinctList> data) {
        mData.addAll(data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.query_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GetBusinessAndDistinctList model = mData.get(position);
        // A model with a non-null hotel shows hotel.hotelName; any other model shows its name
        // field.
        holder.mName.setText(model.hotel != null ? model.hotel.hotelName : model.name);
        // The listener is set again on every bind, so a recycled row reports the model now at its
        // position, not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnEditDoneListener must be called before any
                // row can be tapped.
                mOnEditDoneListener.onEditDone(model);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.suggestion_name);
        }
    }
}
