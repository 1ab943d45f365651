/*
 * Binds HotelImageModel entries to grid cells, loading each thumbnail with Picasso and reporting a
 * tapped cell's model through OnClickItemListener. The listener can be set or replaced at any
 * time, since it is read at click time.
 */
package com.selbevia.android.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selbevia.android.R;
import com.selbevia.android.business.hotel.HotelImageModel;
import com.squareup.picasso.Picasso;

/**
 * Thumbnail grid of a hotel's pictures; a tapped thumbnail is reported with its image.
 */
public class HotelPictureGridViewAdapter extends ArrayAdapter<HotelImageModel> {
    private OnClickItemListener mOnClickItemListener;

    public HotelPictureGridViewAdapter(Context context) {
        super(context, 0);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hotel_picture_grid_item, parent, false);
        }
        final HotelImageModel model = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
        // The placeholder shows while the image loads and also stands in for an image that fails
        // to load.
        Picasso.with(getContext()).load(model.imageUrl)
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .into(image);
        // The listener is reset on every bind, so a recycled cell reports the image it now shows;
        // with no listener set, taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.setOnClickItem(model);
                }
            }
        });
        return convertView;
    }

    public interface OnClickItemListener {
        /**
         * Receives the tapped model, not its position.
         */
        void setOnClickItem(HotelImageModel model);
    }
}
