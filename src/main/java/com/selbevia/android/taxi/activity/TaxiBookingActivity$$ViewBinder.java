/*
 * Wires the views of an inflated TaxiBookingActivity layout into the activity's fields and sends
 * their clicks to its handler methods. bind looks up each id through the ButterKnife Finder
 * against source and, where the field is narrower than View, casts it with castView. For ids that
 * have a handler, it attaches a debouncing click listener that forwards to the target. unbind
 * nulls the same twenty fields that bind assigns and leaves the ten click listeners on the views.
 */
package com.selbevia.android.taxi.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selbevia.android.R;

/**
 * Generic over T, so one binder serves the activity or a subclass. It assigns the fields directly,
 * so those fields must stay non-private in TaxiBookingActivity.
 */
public class TaxiBookingActivity$$ViewBinder<T extends com.selbevia.android.taxi.activity.TaxiBookingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local view is reused for every step: each step looks up one id, stores it, and for
   * ids with a handler attaches the listener to that same view before the next lookup overwrites
   * the local. The third argument of findRequiredView and castView is the text ButterKnife puts in
   * its error when the id is missing or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cost_center_info, "field 'mTvCostCenterInfo'");
    target.mTvCostCenterInfo = finder.castView(view, R.id.cost_center_info, "field 'mTvCostCenterInfo'");
    // The cost-center row is kept as a plain View, so no castView is needed here. Its click passes
    // the clicked view on to costLayout.
    view = finder.findRequiredView(source, R.id.cost_center_info_layout, "field 'mLayoutCostCenter' and method 'costLayout'");
    target.mLayoutCostCenter = view;
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // DebouncingOnClickListener filters rapid repeat clicks and calls doClick only for the one
        // it accepts.
        @Override public void doClick(
          android.view.View p0
        ) {
          target.costLayout(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.booking_time, "field 'mTvBookingTime'");
    target.mTvBookingTime = finder.castView(view, R.id.booking_time, "field 'mTvBookingTime'");
    view = finder.findRequiredView(source, R.id.taxi_type, "field 'mTvTaxiType'");
    target.mTvTaxiType = finder.castView(view, R.id.taxi_type, "field 'mTvTaxiType'");
    view = finder.findRequiredView(source, R.id.booking_name, "field 'mTvBookingName'");
    target.mTvBookingName = finder.castView(view, R.id.booking_name, "field 'mTvBookingName'");
    // The city label is both a field and a click target. cityView takes no argument, so p0 is
    // dropped here.
    view = finder.findRequiredView(source, R.id.city_view, "field 'mTvCityView' and method 'cityView'");
    target.mTvCityView = finder.castView(view, R.id.city_view, "field 'mTvCityView'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cityView();
        }
      });
    // The departure label's click goes to the method named submit, which opens address editing.
    // The order itself is placed through submitTaxiType.
    view = finder.findRequiredView(source, R.id.from_address_view, "field 'mTvFromAddress' and method 'submit'");
    target.mTvFromAddress = finder.castView(view, R.id.from_address_view, "field 'mTvFromAddress'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'mEditLayout'");
    target.mEditLayout = view;
    view = finder.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mLine = view;
    view = finder.findRequiredView(source, R.id.to_address_view, "field 'mTvToAddress' and method 'toAddressView'");
    target.mTvToAddress = finder.castView(view, R.id.to_address_view, "field 'mTvToAddress'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.toAddressView(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.submit_taxi_type, "field 'mTvSubmitTaxiType' and method 'submitTaxiType'");
    target.mTvSubmitTaxiType = finder.castView(view, R.id.submit_taxi_type, "field 'mTvSubmitTaxiType'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submitTaxiType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.search_marker, "field 'mIvSearchMarker'");
    target.mIvSearchMarker = finder.castView(view, R.id.search_marker, "field 'mIvSearchMarker'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.cost_switch, "field 'mCostSwitch'");
    target.mCostSwitch = finder.castView(view, R.id.cost_switch, "field 'mCostSwitch'");
    view = finder.findRequiredView(source, R.id.pay_select, "field 'mTvPaySelect'");
    target.mTvPaySelect = finder.castView(view, R.id.pay_select, "field 'mTvPaySelect'");
    view = finder.findRequiredView(source, R.id.taxi_didi_price, "field 'mTvTaxiDidiPrice'");
    target.mTvTaxiDidiPrice = finder.castView(view, R.id.taxi_didi_price, "field 'mTvTaxiDidiPrice'");
    // The field and the handler share the name switchView. Java keeps them apart because one is a
    // field and the other is a method taking a View.
    view = finder.findRequiredView(source, R.id.switch_view, "field 'switchView' and method 'switchView'");
    target.switchView = finder.castView(view, R.id.switch_view, "field 'switchView'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.switchView(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.search_layout, "field 'mLayoutSearchList'");
    target.mLayoutSearchList = view;
    view = finder.findRequiredView(source, R.id.search_recyclerView, "field 'searchRecyclerView'");
    target.searchRecyclerView = finder.castView(view, R.id.search_recyclerView, "field 'searchRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'mEditSearchView'");
    target.mEditSearchView = finder.castView(view, R.id.search_text, "field 'mEditSearchView'");
    // From here on the ids are only click targets. No field receives them, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.booking_time_layout, "method 'bookingOnClick'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bookingOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.booking_other_layout, "method 'bookingOtherLayout'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bookingOtherLayout(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.select_type, "method 'selectType'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pay_tips, "method 'payTips'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.payTips(p0);
        }
      });
  }

  /**
   * Nulls the twenty fields set in bind, so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mTvCostCenterInfo = null;
    target.mLayoutCostCenter = null;
    target.mTvBookingTime = null;
    target.mTvTaxiType = null;
    target.mTvBookingName = null;
    target.mTvCityView = null;
    target.mTvFromAddress = null;
    target.mEditLayout = null;
    target.mLine = null;
    target.mTvToAddress = null;
    target.mTvSubmitTaxiType = null;
    target.mIvSearchMarker = null;
    target.scrollView = null;
    target.mCostSwitch = null;
    target.mTvPaySelect = null;
    target.mTvTaxiDidiPrice = null;
    target.switchView = null;
    target.mLayoutSearchList = null;
    target.searchRecyclerView = null;
    target.mEditSearchView = null;
  }
}
