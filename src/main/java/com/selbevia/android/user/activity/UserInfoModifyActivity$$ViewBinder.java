/*
 * Connects the activity's view fields to the inflated layout and wires up its click handlers. bind
 * looks up each view by resource id and stores it on the target, casting it to the field's type
 * unless the field is a plain View. For five of the views it also attaches a debounced listener
 * that calls setDefaultCost, birthDate, submit, addCard or reload on the same target. unbind
 * clears every field that bind set, so bind must run before any code touches those fields.
 */
package com.selbevia.android.user.activity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class UserInfoModifyActivity$$ViewBinder<T extends UserInfoModifyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: ButterKnife's findRequiredView fails with the given description when
   * the id is absent from source. Every one of these ids must therefore exist in the layout passed
   * in.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name_title, "field 'userNameTitle'");
    target.userNameTitle = finder.castView(view, R.id.user_name_title, "field 'userNameTitle'");
    view = finder.findRequiredView(source, R.id.user_passenger_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_passenger_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_birthday, "field 'mBirthDay'");
    target.mBirthDay = finder.castView(view, R.id.user_birthday, "field 'mBirthDay'");
    view = finder.findRequiredView(source, R.id.user_first_en_name, "field 'mEnName'");
    target.mEnName = finder.castView(view, R.id.user_first_en_name, "field 'mEnName'");
    view = finder.findRequiredView(source, R.id.email, "field 'eMail'");
    target.eMail = finder.castView(view, R.id.email, "field 'eMail'");
    // The same view is both a field and a click target, so the listener is attached to view right
    // after the cast, and the description names both for the missing-view error.
    view = finder.findRequiredView(source, R.id.default_cost_center_layout, "field 'defaultCostCenterLayout' and method 'setDefaultCost'");
    target.defaultCostCenterLayout = finder.castView(view, R.id.default_cost_center_layout, "field 'defaultCostCenterLayout'");
    // DebouncingOnClickListener forwards to doClick, which calls the activity method; the library
    // suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setDefaultCost();
      }
    });
    view = finder.findRequiredView(source, R.id.user_birthday_layout, "field 'userBirthdayLayout' and method 'birthDate'");
    target.userBirthdayLayout = finder.castView(view, R.id.user_birthday_layout, "field 'userBirthdayLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.birthDate();
      }
    });
    view = finder.findRequiredView(source, R.id.default_cost_center, "field 'defaultCostCenter'");
    target.defaultCostCenter = finder.castView(view, R.id.default_cost_center, "field 'defaultCostCenter'");
    view = finder.findRequiredView(source, R.id.passenger_submit_btn, "field 'passenger_submit_btn' and method 'submit'");
    // Fields typed as plain View are stored without castView, because no narrower type is needed.
    target.passenger_submit_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.card_type_list, "field 'cardLayoutList'");
    target.cardLayoutList = finder.castView(view, R.id.card_type_list, "field 'cardLayoutList'");
    view = finder.findRequiredView(source, R.id.add_card_float_button, "field 'addCardBtn' and method 'addCard'");
    target.addCardBtn = finder.castView(view, R.id.add_card_float_button, "field 'addCardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addCard();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = view;
    view = finder.findRequiredView(source, R.id.error_text, "field 'mErrorText' and method 'reload'");
    target.mErrorText = finder.castView(view, R.id.error_text, "field 'mErrorText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reload();
      }
    });
    view = finder.findRequiredView(source, R.id.retry_text, "field 'mRetryText'");
    target.mRetryText = finder.castView(view, R.id.retry_text, "field 'mRetryText'");
  }

  /**
   * Listeners attached in bind stay on their views; only the target's references are cleared here.
   */
  @Override public void unbind(T target) {
    target.userNameTitle = null;
    target.userName = null;
    target.mBirthDay = null;
    target.mEnName = null;
    target.eMail = null;
    target.defaultCostCenterLayout = null;
    target.userBirthdayLayout = null;
    target.defaultCostCenter = null;
    target.passenger_submit_btn = null;
    target.cardLayoutList = null;
    target.addCardBtn = null;
    target.mLoadingView = null;
    target.mErrorLayout = null;
    target.mErrorText = null;
    target.mRetryText = null;
  }
}
