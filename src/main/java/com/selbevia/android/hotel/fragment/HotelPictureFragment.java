/*
 * Shows one hotel photo in a zoomable image view, loaded from a URL with Picasso, in one of two
 * modes chosen by fromPage. In the default detail mode a tap on the image asks the host activity
 * to open the picture page, and the caption bar is hidden. In picture mode the caption bar shows
 * the name and an "index/count" label. The host must call the setters before the view is created,
 * because onCreateView and onViewCreated read the fields and nothing is kept in arguments or saved
 * state.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.widget.TouchImageView;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

public class HotelPictureFragment extends Fragment implements View.OnClickListener {

    public static final int FROM_HOTEL_DETAIL = 0;
    public static final int FROM_HOTEL_PICTURE = 1;

    /**
     * Null leaves the image view with the scale type the layout gives it.
     */
    ImageView.ScaleType mScaleType;
    TouchImageView mImageView;
    String url;
    String name;
    View bottomView;
    TextView picName;
    TextView indexText;
    /**
     * Detail mode is the default, so a fragment that never calls setFromPage is clickable and has
     * no caption.
     */
    int fromPage = FROM_HOTEL_DETAIL;

    int index;
    int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_picture_item, container, false);
        mImageView = (TouchImageView) view.findViewById(R.id.image_view);
        bottomView = view.findViewById(R.id.bottom_layout);
        picName = (TextView) view.findViewById(R.id.picture_name);
        indexText = (TextView) view.findViewById(R.id.index);
        if (mScaleType != null) {
            mImageView.setScaleType(mScaleType);
        }
        if (fromPage == FROM_HOTEL_DETAIL) {
            mImageView.setOnClickListener(this);
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same placeholder shows while loading and after a failed load.
        Picasso.with(getActivity().getApplicationContext()).load(url)
                .placeholder(R.drawable.place_holder_big)
                .error(R.drawable.place_holder_big)
                .into(mImageView);

        if (fromPage == FROM_HOTEL_PICTURE) {
            picName.setText(name);
            // The index is shown as stored, so index 3 with count 10 gives "3/10"; any shift from
            // zero-based positions is up to the caller.
            indexText.setText(index + "/" + count);
        }
    }

    @Override
    public void onClick(View v) {
        // This cast means detail mode only works inside HotelDetailActivity; any other host throws
        // ClassCastException on a tap.
        HotelDetailActivity activity = (HotelDetailActivity) getActivity();
        activity.toPicturePage();
    }

    public void setImageData(String url, String name) {
        this.name = name;
        this.url = url;
    }

    public void setImageIndex(int index, int count) {
        this.index = index;
        this.count = count;
    }

    public void setScaleType(ImageView.ScaleType type) {
        mScaleType = type;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if it is still reachable
        // after garbage collection.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
