/*
 * Pager for a fixed sequence of three full-screen images, one new ImageView per page. Only the
 * last page gets the listener passed in. Each page is added in instantiateItem and removed in
 * destroyItem, and the view itself is the page key.
 */
package com.selbevia.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbevia.android.R;

/**
 * The feature tour's pictures; a tap on the last one goes on through the given listener.
 */
public class NewFeaturePagerAdapter extends PagerAdapter {
    private static final int[] PICTURES = {R.drawable.new_feature_1, R.drawable.new_feature_2, R.drawable.new_feature_3};
    private final View.OnClickListener mOnLastPageClickListener;

    public NewFeaturePagerAdapter(View.OnClickListener onLastPageClickListener) {
        mOnLastPageClickListener = onLastPageClickListener;
    }

    @Override
    public int getCount() {
        return PICTURES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(PICTURES[position]);
        // With three pictures this is position 2; the earlier pages ignore taps.
        if (position == PICTURES.length - 1) {
            imageView.setOnClickListener(mOnLastPageClickListener);
        }
        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // removes the same view again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
