/*
 * Binds UserModifyPassWordActivity's view_pager to mViewPager, cast to MyViewPager, when bind
 * runs, and clears the field in unbind.
 */
package com.selbevia.android.user.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selbevia.android.R;
import com.selbevia.android.widget.MyViewPager;

public class UserModifyPassWordActivity$$ViewBinder<T extends UserModifyPassWordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
  }
}
