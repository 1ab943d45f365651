/*
 * Feeds a ViewPager with one HotelPictureFragment per entry in the image list. Each fragment gets
 * its image URL and name, the hotel detail origin and a center-crop scale.
 */
package com.selbevia.android.hotel.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.widget.ImageView;

import com.selbevia.android.business.hotel.HotelImageModel;
import com.selbevia.android.hotel.fragment.HotelPictureFragment;

import java.util.ArrayList;

/**
 * The detail page's picture carousel: one HotelPictureFragment per hotel image; a tap on a page
 * opens the hotel's pictures.
 */
public class HotelPictureAdapter extends FragmentPagerAdapter {
    private ArrayList<HotelImageModel> mImages;

    public HotelPictureAdapter(FragmentManager fm, ArrayList<HotelImageModel> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        HotelImageModel image = mImages.get(position);
        HotelPictureFragment fragment = new HotelPictureFragment();
        fragment.setImageData(image.imageUrl, image.imageName);
        fragment.setFromPage(HotelPictureFragment.FROM_HOTEL_DETAIL);
        fragment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return fragment;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
