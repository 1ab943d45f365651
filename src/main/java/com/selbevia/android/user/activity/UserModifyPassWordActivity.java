/*
 * Shows a password-change screen whose tabbed pager holds a UserModifyLoginFragment page and a
 * UserModifyCorpPayFragment page. The intent's canUserCorpPay extra decides whether both pages are
 * reachable; with 0 or no extra, the pager is locked on the first page and the tabs are hidden.
 * The adapter keeps a reference to the page-1 fragment, so that onBackPressed can cancel that
 * fragment's mc0 before leaving.
 */
package com.selbevia.android.user.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.user.fragment.UserModifyCorpPayFragment;
import com.selbevia.android.user.fragment.UserModifyLoginFragment;
import com.selbevia.android.widget.MyViewPager;

public class UserModifyPassWordActivity extends BaseActivity {

    PagerAdapter adapter;

    @Bind(R.id.view_pager)
    MyViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_pwd_layout);
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.change_passwd_label));
        adapter = new PagerAdapter(getFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(0);
        TabLayout mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text is white at alpha 0x88 (about 53 percent opacity); selected tab text
        // is opaque white.
        mSlidingTabLayout.setTabTextColors(0x88ffffff, Color.WHITE);
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mSlidingTabLayout));
        // A missing extra reads as 0, which locks the pager on page 0, hides the tabs and switches
        // to the registration title.
        int canUserCorpPay = getIntent().getIntExtra("canUserCorpPay",0);
        if (canUserCorpPay == 0) {
            mViewPager.setCurrentItem(0);
            mViewPager.setCanScroll(false);
            mSlidingTabLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getString(R.string.user_password_chang_register));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are looked up by position, so the array needs at least getCount entries.
         */
        String[] titles = getResources().getStringArray(R.array.modify_pwd_array);

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Set when the pager creates or restores page 1, so it stays null until then.
         */
        UserModifyCorpPayFragment modifyCorpPayFragment;

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    UserModifyLoginFragment modifyLoginFragment = new UserModifyLoginFragment();
                    // The login page gets the uid extra from the launching intent.
                    modifyLoginFragment.setUID(UserModifyPassWordActivity.this.getIntent().getStringExtra("uid"));
                    fragment = modifyLoginFragment;
                    break;
                case 1:
                    modifyCorpPayFragment = new UserModifyCorpPayFragment();
                    fragment = modifyCorpPayFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // On recreation, the pager reuses a fragment it finds by tag without calling getItem,
            // so page 1 is captured here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 1) {
                modifyCorpPayFragment = (UserModifyCorpPayFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; the locked mode only blocks scrolling and still keeps page 1 in
            // the adapter.
            return 2;
        }

        public UserModifyCorpPayFragment getModifyCorpFragment() {
            return modifyCorpPayFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls cancel on the corporate page's mc0 when its isGetCropPayPwdCanClick is false and
        // mc0 exists, then runs the normal back handling.
        if (!adapter.getModifyCorpFragment().isGetCropPayPwdCanClick && adapter.getModifyCorpFragment().mc0 != null) {
            adapter.getModifyCorpFragment().mc0.cancel();
        }
        super.onBackPressed();
    }
}
