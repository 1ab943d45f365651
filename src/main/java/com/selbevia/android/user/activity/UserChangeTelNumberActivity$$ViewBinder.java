/*
 * Binds the views of UserChangeTelNumberActivity: bind looks up each required view by id, casts it
 * to the field's type and stores it in the activity's field, and also gives the two buttons click
 * listeners that call getCode and submit. unbind clears those fields.
 */
package com.selbevia.android.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;
import com.selbevia.android.widget.PaperButton;

public class UserChangeTelNumberActivity$$ViewBinder<T extends UserChangeTelNumberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout; the quoted description names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.validity_code, "field 'mTvValidityCode'");
    target.mTvValidityCode = finder.castView(view, R.id.validity_code, "field 'mTvValidityCode'");
    view = finder.findRequiredView(source, R.id.tel_num_text, "field 'mTvTelNum'");
    target.mTvTelNum = finder.castView(view, R.id.tel_num_text, "field 'mTvTelNum'");
    view = finder.findRequiredView(source, R.id.confirm_tel_num, "field 'mTvConfirmTelNum'");
    target.mTvConfirmTelNum = finder.castView(view, R.id.confirm_tel_num, "field 'mTvConfirmTelNum'");
    view = finder.findRequiredView(source, R.id.btn_get_code, "field 'mPagerBtnGetCode' and method 'getCode'");
    target.mPagerBtnGetCode = finder.castView(view, R.id.btn_get_code, "field 'mPagerBtnGetCode'");
    // ButterKnife's debouncing listener wraps the call, so getCode runs inside doClick rather than
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.getCode();
      }
    });
    view = finder.findRequiredView(source, R.id.ok, "field 'mPagerBtnOk' and method 'submit'");
    target.mPagerBtnOk = finder.castView(view, R.id.ok, "field 'mPagerBtnOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTvValidityCode = null;
    target.mTvTelNum = null;
    target.mTvConfirmTelNum = null;
    target.mPagerBtnGetCode = null;
    target.mPagerBtnOk = null;
  }
}
