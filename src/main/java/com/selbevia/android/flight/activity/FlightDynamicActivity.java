/*
 * Shows two flight-status search screens as swipeable tabs. A pager adapter builds the search
 * fragment for the first tab and the leg search fragment for the second, and the tab strip mirrors
 * the pager. The adapter stores each page's fragment in activity fields. The page-change listener
 * then uses those fields to close both date pickers and the soft keyboard whenever the user
 * swipes. onCreate must bind the views before any of this setup, because every later step touches
 * the bound pager or tabs.
 */
package com.selbevia.android.flight.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.flight.fragment.FlightDynamicLegSearchFragment;
import com.selbevia.android.flight.fragment.FlightDynamicSearchFragment;

public class FlightDynamicActivity extends BaseActivity {

    @Bind(R.id.add_view_pager)
    ViewPager myViewPager;
    @Bind(R.id.sliding_tabs)
    TabLayout tabLayout;

    private FlightDynamicSearchFragment flightDynamicSearchFragment;
    private FlightDynamicLegSearchFragment flightDynamicLegSearchFragment;

    private SelectDynamicTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_dynamic_activity_layout);
        // Fills myViewPager and tabLayout; every pager and tab call below depends on them.
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.dynamic_search));
        adapter = new SelectDynamicTypeAdapter(this.getFragmentManager());
        myViewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the other one is shown.
        myViewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // ARGB colours: partly transparent white for unselected tab titles and opaque white for
        // the selected one.
        tabLayout.setTabTextColors(0x88ffffff, 0xffffffff);
        // The tab count and labels come from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(myViewPager);
        myViewPager.setCurrentItem(0);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Runs on every scroll step, not only when a page settles, so the pickers and
                // keyboard close as soon as a swipe starts.
                flightDynamicSearchFragment.hideDatePicker();
                flightDynamicLegSearchFragment.hideDatePicker();
                hideInput(getActionView());
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    public void hideInput(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private class SelectDynamicTypeAdapter extends FragmentPagerAdapter {

        /**
         * Titles indexed by page position; the array needs at least getCount() entries or
         * getPageTitle throws.
         */
        String[] titleArray = getResources().getStringArray(R.array.selectDynamic_title_array);

        public SelectDynamicTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the search tab; any other position, which with a count of 2 can only
            // be 1, is the leg search tab.
            if (position == 0) {
                flightDynamicSearchFragment = new FlightDynamicSearchFragment();
                return flightDynamicSearchFragment;
            } else {
                flightDynamicLegSearchFragment = new FlightDynamicLegSearchFragment();
                return flightDynamicLegSearchFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the FragmentManager already holds, for example
            // after the activity is recreated, and then getItem is not called. Reassigning the
            // fields here keeps them pointing at the fragments actually shown.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                flightDynamicSearchFragment = (FlightDynamicSearchFragment) fragment;
            } else {
                flightDynamicLegSearchFragment = (FlightDynamicLegSearchFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
