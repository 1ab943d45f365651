/*
 * Shows hotel comments in a list, one recycled row per HotelCommentListModel, filling three text
 * fields from the model. Passing 0 as the layout resource works because getView inflates its own
 * layout instead of the superclass's.
 */
package com.selbevia.android.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelCommentListModel;

import java.util.Collection;

/**
 * One row per hotel comment: who wrote it and when, then the text.
 */
public class HotelCommentAdapter extends ArrayAdapter<HotelCommentListModel> {

    public HotelCommentAdapter(Context context) {
        super(context, 0);
    }

    /**
     * A missing list (no comments in the reply) adds nothing.
     */
    @Override
    public void addAll(Collection<? extends HotelCommentListModel> collection) {
        if (collection != null) {
            super.addAll(collection);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a new row is inflated; every field is
        // rewritten below, so no text from an earlier comment stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hotel_comment_item, parent, false);
        }
        HotelCommentListModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.comment_user)).setText(model.userName);
        ((TextView) convertView.findViewById(R.id.comment_date)).setText(model.commentDate);
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(model.content);
        return convertView;
    }
}
