/*
 * Shows either a spinner or an error or empty panel in place of content, and runs loading through
 * Runnables that the host supplies. The host sets the load task and the background before the view
 * exists. onCreateView reads the background and binds the views, then onViewCreated posts the load
 * task to mHandler. Later the host calls showLoadingView, showErrorView, showEmptyView or hide to
 * switch panels, and these need the views to be bound first. A tap on the error panel reruns the
 * retry task from the last showErrorView after a short delay, and onDestroy drops any posted work.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class LoadingFragment extends Fragment implements OnClickListener {

    public static final String TAG = "LoadingFragment";

    /**
     * Queue for the load and retry tasks. onDestroy clears it, so nothing queued runs after the
     * fragment is gone.
     */
    Handler mHandler = new Handler();

    Runnable mLoadingTask;

    /**
     * Set by showErrorView and cleared by showEmptyView, so a tap retries only after an error and
     * does nothing on the empty state.
     */
    Runnable mRetryTask;

    View mLoadingLayout;

    View mErrorLayout;

    TextView mErrorText;
    TextView retryText;

    /**
     * Delay in milliseconds from a retry tap until mRetryTask runs. The spinner is visible during
     * this delay.
     */
    private static final long RETRY_WAIT_MILLIS = 800;

    private Drawable backgroundDrawable;

    private boolean hasBackground = false;
    CircularProgressBar loadingProgress;

    public LoadingFragment() {
    }

    @Override
    public void onClick(View v) {
        if (mRetryTask != null) {
            showLoadingView();
            mHandler.postDelayed(mRetryTask, RETRY_WAIT_MILLIS);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.loading_error_layout, container,
                false);
        View connectLayout = rootView.findViewById(R.id.layout);
        // hasBackground and backgroundDrawable are read only here, so setting them after the view
        // is made has no effect until the view is rebuilt.
        if (hasBackground) {
            connectLayout.setBackgroundDrawable(backgroundDrawable);
        }

        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mLoadingLayout = rootView.findViewById(R.id.loading_layout);

        mErrorText = (TextView) rootView.findViewById(R.id.error_text);
        retryText = (TextView) rootView.findViewById(R.id.retry_text);
        // The whole error panel takes taps, not just the retry text.
        mErrorLayout.setOnClickListener(this);

        loadingProgress = (CircularProgressBar) rootView.findViewById(R.id.progress_wheel);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task is posted, so it runs on a later pass of the handler's loop rather than inside
        // this callback. setLoadTask must be called before this point, or no load starts.
        if (mLoadingTask != null) {
            mHandler.post(mLoadingTask);
        }
    }


    public void startSpin() {

    }

    public void stopSpinning() {

    }


    public void setLoadTask(Runnable runnable) {
        mLoadingTask = runnable;
    }


    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * Needs onCreateView to have run, because the layout fields are null before then. The same
     * holds for showEmptyView, hide and showErrorView.
     */
    public void showLoadingView() {
        mErrorLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    public void showEmptyView(String msg, boolean isWhite) {
        mErrorText.setText(msg);
        mErrorText.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // isWhite picks the white icon variant. The text turns gray only when isWhite is false;
        // otherwise the layout's color stays.
        if (isWhite) {
            mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_white, 0, 0);
        } else {
            mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0);
        }
        if (!isWhite) {
            mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
            retryText.setTextColor(getResources().getColor(R.color.gray_6));
        }

        // Clearing the retry task makes taps on the empty panel do nothing.
        mRetryTask = null;
    }

    /**
     * Leaves mLoadingLayout as it is, so the spinner stays visible if it was showing.
     */
    public void hide() {
        mErrorLayout.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
    }

    public void showErrorView(int errorCode, String msg, Runnable retryTask, boolean isWhite) {

        mRetryTask = retryTask;
        // Codes 2449, 2450 and 2451 each show a fixed message from HttpErrorInfo with its own icon
        // and ignore msg. Any other code shows msg.
        switch (errorCode) {
            case 2449:
                mErrorText.setText(HttpErrorInfo.MSG_OF_NO_NETWORK);
                if (isWhite) {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_network_white, 0, 0);
                } else {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_network, 0, 0);
                }
                break;
            case 2450:
                mErrorText.setText(HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT);
                if (isWhite) {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_error_white, 0, 0);
                } else {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_error, 0, 0);
                }
                break;
            case 2451:
                mErrorText.setText(HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE);
                if (isWhite) {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_white, 0, 0);
                } else {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                }
                break;
            default:
                String errorMsg = msg;
                // A msg that StringUtils.isEmpty rejects falls back to the parse-failure message.
                if (StringUtils.isEmpty(msg)) {
                    errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                }
                mErrorText.setText(errorMsg);
                if (isWhite) {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_white, 0, 0);
                } else {
                    mErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                }
                break;
        }
        // Text color is applied once here for all error states
        if (!isWhite) {
            mErrorText.setTextColor(getActivity().getResources().getColor(R.color.gray_6));
            retryText.setTextColor(getActivity().getResources().getColor(R.color.gray_6));
        }
        mLoadingLayout.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending Runnable on this handler, including a delayed retry.
        mHandler.removeCallbacksAndMessages(null);
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
