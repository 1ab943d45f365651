/*
 * Connects FlightDynamicListActivity's root layout and result list fields to views in its layout.
 * bind finds each view by resource id and casts it, failing with an error that names the field if
 * the view is missing. unbind sets both fields back to null so the activity stops holding the
 * views.
 */
package com.selbevia.android.flight.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.selbevia.android.R;

public class FlightDynamicListActivity$$ViewBinder<T extends FlightDynamicListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myRelativeLayout, "field 'myRelativeLayout'");
    target.myRelativeLayout = (RelativeLayout) finder.castView(view, R.id.myRelativeLayout, "field 'myRelativeLayout'");
    view = finder.findRequiredView(source, R.id.flight_dynamic_listView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.flight_dynamic_listView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.myRelativeLayout = null;
    target.recyclerView = null;
  }
}
