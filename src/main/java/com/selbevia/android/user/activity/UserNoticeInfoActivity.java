/*
 * Shows announcements passed in by the launching intent, and falls back to an error panel when
 * that list is empty. The show methods make exactly one of three panels visible at a time: info,
 * loading or error. Tapping the error panel calls loadData, which starts a fetch of up to 20
 * announcements after 600 ms. getAnnouncement then refreshes the list and the activity result, and
 * calls getList with reload set, so the intent extras are not read again.
 */
package com.selbevia.android.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.comm.AnnouncementContext;
import com.selbevia.android.business.comm.ShowAnnouncementRequest;
import com.selbevia.android.business.comm.ShowAnnouncementResponse;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.adapter.NoticenInfoAdapter;
import com.selbevia.android.widget.MyLayoutManager;

import java.util.ArrayList;

public class UserNoticeInfoActivity extends BaseActivity {
    @Bind(R.id.info_view)
    View mViewInfo;

    @Bind(R.id.loading_layout)
    View mViewLoading;

    @Bind(R.id.error_layout)
    View mViewError;

    @Bind(R.id.list_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.error_text)
    TextView mTvError;

    @Bind(R.id.retry_text)
    TextView mTvRetryText;

    NoticenInfoAdapter noticenInfoAdapter;
    ArrayList<AnnouncementContext> arrayList = new ArrayList<>();
    /**
     * An empty message means there are no announcements rather than a failure; the error panel
     * then stops taking taps.
     */
    String errorMessage = "";
    /**
     * Once true, getList uses the fetched list and message instead of the intent extras.
     */
    boolean reload = false;

    private Handler handler = new Handler();


    @OnClick(R.id.error_layout)
    public void loadData() {
        showLoadingView();
        // The fetch starts 600 ms after the loading panel appears; onDestroy removes this pending
        // run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAnnouncement();
            }
        }, 600);
    }

    int height;

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notice_info);
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.user_announcement_info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WindowManager wm = this.getWindowManager();
        // The screen height is handed to the adapter.
        height = wm.getDefaultDisplay().getHeight();
        MyLayoutManager layoutManager = new MyLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        Intent intent = getIntent();
        errorMessage = intent.getStringExtra("errorMsg");
        arrayList = (ArrayList<AnnouncementContext>) intent.getSerializableExtra("annContext");
        // An empty list with an empty errorMsg shows the no-announcement text and disables retry;
        // a non-empty errorMsg is shown together with the retry label.
        if (arrayList.size() == 0) {
            showLoadingErrorView();
            if (errorMessage.equals("")) {//无公告
                mTvError.setText(getString(R.string.user_not_announcement_info));
                mViewError.setClickable(false);
            } else {
                mTvError.setText(errorMessage);
                mTvRetryText.setText(getString(R.string.retry));
            }
        } else {
            noticenInfoAdapter = new NoticenInfoAdapter(arrayList, height);
            mRecyclerView.setAdapter(noticenInfoAdapter);
            showListView();
        }
    }

    private void getList() {
        // Before any fetch this rereads the intent, so it reaches the same state that onCreate
        // did.
        if (!reload) {
            Intent intent = getIntent();
            errorMessage = intent.getStringExtra("errorMsg");
            arrayList = (ArrayList<AnnouncementContext>) intent.getSerializableExtra("annContext");
        }
        if (arrayList.size() == 0) {
            showLoadingErrorView();
            if (errorMessage.equals("")) {//无公告
                mTvError.setText(getString(R.string.user_not_announcement_info));
                mViewError.setClickable(false);
            } else {
                mTvError.setText(errorMessage);
                mTvRetryText.setText(getString(R.string.retry));
            }
        } else {
            showListView();
        }
    }

    private void showListView() {
        mViewInfo.setVisibility(View.VISIBLE);
        mViewLoading.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
        mViewInfo.setVisibility(View.GONE);
    }

    private void showLoadingErrorView() {
        mViewInfo.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);
        mViewError.setVisibility(View.VISIBLE);
    }

    public void getAnnouncement() {
        ShowAnnouncementRequest request = new ShowAnnouncementRequest();
        request.maxsize = 20;
        CommonBussinessHelper.showAnnouncement(request, new ResponseCallback<ShowAnnouncementResponse>() {
            @Override
            public void onSuccess(ShowAnnouncementResponse showAnnouncementResponse) {
                // Only a non-empty response replaces the list and sets result code 0, with the
                // list under the data extra.
                if (showAnnouncementResponse.corpAnns.size()>0) {
                    arrayList=showAnnouncementResponse.corpAnns;
                    noticenInfoAdapter = new NoticenInfoAdapter(arrayList, height);
                    mRecyclerView.setAdapter(noticenInfoAdapter);
                    noticenInfoAdapter.notifyDataSetChanged();
                    showListView();
                    Intent i = new Intent();
                    i.putExtra("data", showAnnouncementResponse.corpAnns);
                    setResult(0, i);
                }
                // Clearing errorMessage before getList makes an empty response end on the
                // no-announcement panel. Example: launched with no items and an error message, the
                // user taps retry and the server returns nothing; arrayList stays empty and the
                // panel shows the no-announcement text and stops taking taps.
                errorMessage = "";
                reload = true;
                getList();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failure stores and shows the message. reload stays as it was.
                errorMessage = errorMsg;
                showLoadingErrorView();
                mTvError.setText(errorMessage);
            }
        });
    }
}
