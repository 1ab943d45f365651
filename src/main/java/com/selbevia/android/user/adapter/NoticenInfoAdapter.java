/*
 * Shows announcements in a RecyclerView and reads the given list in place, so the row count
 * follows that list's current size. onCreateViewHolder inflates each row and sets its minimum
 * height. onBindViewHolder then fills the title, a publisher-and-time line and the content from
 * the announcement at that position.
 */
package com.selbevia.android.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.comm.AnnouncementContext;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * One row per company announcement: title, publisher and time, then the text. Each row is at
 * least a sixth of the display height.
 */
public class NoticenInfoAdapter extends RecyclerView.Adapter<NoticenInfoAdapter.ViewHolder> {
    private final ArrayList<AnnouncementContext> mData;
    /**
     * Height in pixels from which each row's minimum height is derived.
     */
    private final int mDisplayHeight;

    public NoticenInfoAdapter(ArrayList<AnnouncementContext> data, int displayHeight) {
        mData = data;
        mDisplayHeight = displayHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_info, parent, false);
        // Integer division: a display height of 1920 gives rows at least 320 pixels tall. Longer
        // content still makes a row taller.
        view.setMinimumHeight(mDisplayHeight / 6);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AnnouncementContext announcement = mData.get(position);
        holder.mTitle.setText(announcement.title);
        // Publisher and publish time are each passed through StringUtils.formatEmptyString, then
        // joined with two spaces.
        holder.mPublishInfo.setText(StringUtils.formatEmptyString(announcement.publisher) + "  "
                + StringUtils.formatEmptyString(announcement.publishTime));
        holder.mContent.setText(announcement.content);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mPublishInfo;
        TextView mContent;

        /**
         * The three TextViews are looked up once per inflated row, so binding a reused row does
         * not search its view tree again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mPublishInfo = (TextView) itemView.findViewById(R.id.publish_info);
            mContent = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
