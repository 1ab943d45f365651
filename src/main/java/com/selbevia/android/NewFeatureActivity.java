/*
 * Full-screen introduction pager shown before login. It fills the ViewPager from
 * NewFeaturePagerAdapter, draws a row of three dots and turns white the dot that matches the
 * selected page. A click records through PreferencesKeeper that the introduction was shown. It
 * then opens IndexActivity or LoginActivity, depending on MiutripApplication.hasUserLogged, with a
 * fade transition, and finishes.
 */
package com.selbevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selbevia.android.adapter.NewFeaturePagerAdapter;
import com.selbevia.android.storage.PreferencesKeeper;

public class NewFeatureActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    LinearLayout dotsView;

    @Override
    public void onClick(View view) {
        PreferencesKeeper.setHasNewFeatureShown(getApplicationContext());
        final boolean hasLogin = MiutripApplication.hasUserLogged();
        if (hasLogin){
            toIndexPage();
        } else {
            toLoginPage();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDotIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_feature_layout);

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new NewFeaturePagerAdapter(this));
        dotsView = (LinearLayout) findViewById(R.id.dot_view);
        setDotView();
    }

    /**
     * Builds three dots whatever the adapter's page count. Each dot is 0.8 of default_margin
     * truncated to int; for example, 13 px gives 10 px. The first dot is white with no margin. The
     * others are gray with a left margin of the same size, which spaces them apart.
     */
    private void setDotView() {
        dotsView.removeAllViews();
        final int dimen = (int)(getResources().getDimensionPixelSize(R.dimen.default_margin) * 0.8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen,dimen);
        params.setMargins(dimen,0,0,0);
        for (int i=0;i<3;i++){
            final View view = new View(getApplicationContext());
            if (i==0){
                view.setBackgroundResource(R.drawable.white_dot);
                dotsView.addView(view,dimen,dimen);
            }else {
                view.setBackgroundResource(R.drawable.gray_dot);
                dotsView.addView(view, params);
            }

        }
    }

    /**
     * Turns the dot at index white and the rest gray. An index at or beyond the dot count leaves
     * every dot gray.
     */
    private void updateDotIndex(int index){
        final int count = dotsView.getChildCount();
        for (int i=0;i<count;i++){
            final View view = dotsView.getChildAt(i);
            if (i==index){
                view.setBackgroundResource(R.drawable.white_dot);
            }else {
                view.setBackgroundResource(R.drawable.gray_dot);
            }
        }

    }
    private void toIndexPage() {
        final Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        finish();
    }

    private void toLoginPage() {
        final Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        finish();
    }
}
