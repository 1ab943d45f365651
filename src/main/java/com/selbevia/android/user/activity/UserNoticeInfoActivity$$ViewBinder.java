/*
 * Binds the six views that UserNoticeInfoActivity marks with @Bind and routes taps on the error
 * panel to loadData; unbind clears the same fields.
 */
package com.selbevia.android.user.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class UserNoticeInfoActivity$$ViewBinder<T extends UserNoticeInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description in its message when the layout
    // lacks the id.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'mViewLoading'");
    target.mViewLoading = view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mViewError' and method 'loadData'");
    target.mViewError = view;
    // DebouncingOnClickListener ignores a further tap until the main thread has finished handling
    // the current one, so quick double taps start only one load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.loadData();
      }
    });
    view = finder.findRequiredView(source, R.id.info_view, "field 'mViewInfo'");
    target.mViewInfo = view;
    view = finder.findRequiredView(source, R.id.error_text, "field 'mTvError'");
    target.mTvError = finder.castView(view, R.id.error_text, "field 'mTvError'");
    view = finder.findRequiredView(source, R.id.retry_text, "field 'mTvRetryText'");
    target.mTvRetryText = finder.castView(view, R.id.retry_text, "field 'mTvRetryText'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mViewLoading = null;
    target.mViewError = null;
    target.mViewInfo = null;
    target.mTvError = null;
    target.mTvRetryText = null;
  }
}
