/*
 * Wires TaxiOrderActivity's views and click handlers once its layout is set: bind looks up each
 * required id on the source, casts the view to the matching field's type and stores it, and unbind
 * clears those fields again.
 */
package com.selbevia.android.taxi.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class TaxiOrderActivity$$ViewBinder<T extends TaxiOrderActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each quoted description names the field or method the id serves and is used in the error
     * that findRequiredView raises when the id is absent, so a layout lacking any of these six ids
     * fails here rather than later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.taxi_type, "field 'mTvTaxiType'");
        target.mTvTaxiType = finder.castView(view, R.id.taxi_type, "field 'mTvTaxiType'");
        view = finder.findRequiredView(source, R.id.start_loc, "field 'mTvStartLocView'");
        target.mTvStartLocView = finder.castView(view, R.id.start_loc, "field 'mTvStartLocView'");
        view = finder.findRequiredView(source, R.id.dest_loc, "field 'mTvDestLocView'");
        target.mTvDestLocView = finder.castView(view, R.id.dest_loc, "field 'mTvDestLocView'");
        view = finder.findRequiredView(source, R.id.scale_view, "field 'mIvScalView'");
        target.mIvScalView = finder.castView(view, R.id.scale_view, "field 'mIvScalView'");
        // The again button is both stored and given a debounced click handler; the cancel button
        // below only gets a handler and has no field.
        view = finder.findRequiredView(source, R.id.again_btn, "field 'mViewAgainBtn' and method 'againBtn'");
        target.mViewAgainBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.againBtn();
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_order_btn, "method 'cancelOrderBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancelOrderBtn();
            }
        });
    }

    /**
     * Only the five stored fields are cleared; the two click listeners stay attached to their
     * views and keep the target they captured.
     */
    @Override public void unbind(T target) {
        target.mTvTaxiType = null;
        target.mTvStartLocView = null;
        target.mTvDestLocView = null;
        target.mIvScalView = null;
        target.mViewAgainBtn = null;
    }
}
