/*
 * Wires TaxiPickAirportActivity's views once its layout is set: bind looks up each required id on
 * the source, casts the view to the matching field's type and stores it. It also attaches
 * debounced click handlers to the city view, the search text and the airport city view. unbind
 * clears every field that bind set.
 */
package com.selbevia.android.taxi.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class TaxiPickAirportActivity$$ViewBinder<T extends TaxiPickAirportActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Fields are assigned in id order. If an id is absent, findRequiredView raises an error
     * quoting the field or method description, so bind stops part-way and the later fields stay
     * unset.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
        // search_layout and airport_list_layout are stored as plain View fields, so they need no
        // castView call.
        view = finder.findRequiredView(source, R.id.search_layout, "field 'mLayoutSearchList'");
        target.mLayoutSearchList = view;
        // city_view is both stored and wired; its listener captures the final target, so it keeps
        // a reference to the activity for as long as the view holds the listener.
        view = finder.findRequiredView(source, R.id.city_view, "field 'mTvCityView' and method 'cityView'");
        target.mTvCityView = finder.castView(view, R.id.city_view, "field 'mTvCityView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cityView();
            }
        });
        view = finder.findRequiredView(source, R.id.search_marker, "field 'mIvSearchMarker'");
        target.mIvSearchMarker = finder.castView(view, R.id.search_marker, "field 'mIvSearchMarker'");
        view = finder.findRequiredView(source, R.id.search_recyclerView, "field 'searchRecyclerView'");
        target.searchRecyclerView = finder.castView(view, R.id.search_recyclerView, "field 'searchRecyclerView'");
        // Clicks on search_text call searchText, while airport_search_text further down is stored
        // only and gets no handler.
        view = finder.findRequiredView(source, R.id.search_text, "field 'mEditSearchView' and method 'searchText'");
        target.mEditSearchView = finder.castView(view, R.id.search_text, "field 'mEditSearchView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.searchText();
            }
        });
        view = finder.findRequiredView(source, R.id.airport_list_layout, "field 'mLayoutAirportList'");
        target.mLayoutAirportList = view;
        // This is the third and last click binding; airport_city_view calls airportCityView.
        view = finder.findRequiredView(source, R.id.airport_city_view, "field 'mTvAirportCity' and method 'airportCityView'");
        target.mTvAirportCity = finder.castView(view, R.id.airport_city_view, "field 'mTvAirportCity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.airportCityView();
            }
        });
        view = finder.findRequiredView(source, R.id.airport_search_marker, "field 'mIvAirportSearchMarker'");
        target.mIvAirportSearchMarker = finder.castView(view, R.id.airport_search_marker, "field 'mIvAirportSearchMarker'");
        view = finder.findRequiredView(source, R.id.airport_recyclerView, "field 'mRecViewAirportList'");
        target.mRecViewAirportList = finder.castView(view, R.id.airport_recyclerView, "field 'mRecViewAirportList'");
        view = finder.findRequiredView(source, R.id.airport_search_text, "field 'mTvAirportSearch'");
        target.mTvAirportSearch = finder.castView(view, R.id.airport_search_text, "field 'mTvAirportSearch'");
    }

    /**
     * Clears all twelve fields that bind assigns; the three click listeners stay on their views
     * and still hold the target.
     */
    @Override public void unbind(T target) {
        target.mViewPager = null;
        target.tabLayout = null;
        target.mLayoutSearchList = null;
        target.mTvCityView = null;
        target.mIvSearchMarker = null;
        target.searchRecyclerView = null;
        target.mEditSearchView = null;
        target.mLayoutAirportList = null;
        target.mTvAirportCity = null;
        target.mIvAirportSearchMarker = null;
        target.mRecViewAirportList = null;
        target.mTvAirportSearch = null;
    }
}
