/*
 * Connects FlightDynamicActivity's pager and tab fields to views in its layout. bind looks each
 * view up by resource id and casts it to the field's type, and unbind clears both fields again. If
 * a view is missing from the layout, bind fails with an error that names the field.
 */
package com.selbevia.android.flight.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.selbevia.android.R;

public class FlightDynamicActivity$$ViewBinder<T extends FlightDynamicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_view_pager, "field 'myViewPager'");
    target.myViewPager = (ViewPager) finder.castView(view, R.id.add_view_pager, "field 'myViewPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = (TabLayout) finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    target.myViewPager = null;
    target.tabLayout = null;
  }
}
