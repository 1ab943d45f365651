package com.selbevia.android.user.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.user.fragment.OrderListFragment;
import com.selbevia.android.user.fragment.TaxiOrderListFragment;

/**
 * My orders: flight, hotel, train and taxi tabs; the int extra "index" picks the tab shown first.
 */
public class UserOrderListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_list_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.my_orders_title);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter(getFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(0x88ffffff, Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    /**
     * Gives each page, new or restored with the activity, what it needs before its view is made:
     * the list type, taken from the position in the pager's tag, or this activity for the taxi list.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TaxiOrderListFragment) {
            ((TaxiOrderListFragment) fragment).setData(this, this);
        } else if (fragment instanceof OrderListFragment) {
            String tag = fragment.getTag();
            ((OrderListFragment) fragment).setType(Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1)));
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private final String[] mTitles = getResources().getStringArray(R.array.order_list_tabs);

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return position == 3 ? new TaxiOrderListFragment() : new OrderListFragment();
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }
}
