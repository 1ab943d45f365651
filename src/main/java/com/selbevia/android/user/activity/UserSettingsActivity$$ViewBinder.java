/*
 * Wires UserSettingsActivity to its layout for ButterKnife. bind looks up each required view by
 * id, casts the three text views into their fields, and stores the four clickable views. It
 * attaches a debouncing click listener to each clickable view that calls the matching submit
 * method, and unbind clears every field that bind set. The activity calls ButterKnife.bind right
 * after setContentView, so the views exist when bind runs.
 */
package com.selbevia.android.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class UserSettingsActivity$$ViewBinder<T extends UserSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error ButterKnife raises when the id is absent, so a
    // missing view fails here at bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.version_text, "field 'mTvVersionText'");
    target.mTvVersionText = finder.castView(view, R.id.version_text, "field 'mTvVersionText'");
    view = finder.findRequiredView(source, R.id.current_language, "field 'mTvCurrentLanguage'");
    target.mTvCurrentLanguage = finder.castView(view, R.id.current_language, "field 'mTvCurrentLanguage'");
    view = finder.findRequiredView(source, R.id.update_version, "field 'mTvUpdateVersion'");
    target.mTvUpdateVersion = finder.castView(view, R.id.update_version, "field 'mTvUpdateVersion'");
    view = finder.findRequiredView(source, R.id.logout, "field 'viewLogout' and method 'submit3'");
    target.viewLogout = view;
    // The listener captures the final target, so clicks reach that activity instance; the
    // debouncing base class filters rapid repeated taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit3();
      }
    });
    view = finder.findRequiredView(source, R.id.select_language, "field 'viewSelectLanguage' and method 'submit4'");
    target.viewSelectLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit4();
      }
    });
    view = finder.findRequiredView(source, R.id.update, "field 'viewUpdate' and method 'submit2'");
    target.viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit2();
      }
    });
    view = finder.findRequiredView(source, R.id.back_setting, "field 'viewBackSettings' and method 'submit1'");
    target.viewBackSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit1();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTvVersionText = null;
    target.mTvCurrentLanguage = null;
    target.mTvUpdateVersion = null;
    target.viewLogout = null;
    target.viewSelectLanguage = null;
    target.viewUpdate = null;
    target.viewBackSettings = null;
  }
}
