/*
 * Wires UserAddCardActivity to its layout for ButterKnife. bind looks up the ok button, the
 * card-type spinner and the card-number field by id, casts each to its field type and stores it on
 * the target. unbind clears those three fields again. The description strings are what ButterKnife
 * reports in its error when a required view is missing.
 */
package com.selbevia.android.user.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;
import com.selbevia.android.widget.PaperButton;
import com.rengwuxian.materialedittext.MaterialEditText;

public class UserAddCardActivity$$ViewBinder<T extends com.selbevia.android.user.activity.UserAddCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ok, "field 'mOkBtn' and method 'saveCard'");
    target.mOkBtn = finder.castView(view, R.id.ok, "field 'mOkBtn'");
    // The debouncing listener ignores further clicks until it re-enables itself, which limits
    // repeated saveCard calls from rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveCard(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_card_type, "field 'mSAddCardType'");
    target.mSAddCardType = finder.castView(view, R.id.user_card_type, "field 'mSAddCardType'");
    view = finder.findRequiredView(source, R.id.user_card_number, "field 'mEtUserCardNumber'");
    target.mEtUserCardNumber = finder.castView(view, R.id.user_card_number, "field 'mEtUserCardNumber'");
  }

  @Override
  public void unbind(T target) {
    target.mOkBtn = null;
    target.mSAddCardType = null;
    target.mEtUserCardNumber = null;
  }
}
