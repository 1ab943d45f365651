/*
 * Launch screen that picks the next screen after a delay. Logged-out users, and users with no
 * stored token, get message 0 after 3 s, which leads to LoginActivity. For logged-in users,
 * UserBusinessHelper.checkToken decides: success sends message 1 after 1 s, which leads to
 * IndexActivity. Failure code 999 sends 0, and any other failure sends 1, both after 3 s. If the
 * introduction has never been shown, NewFeatureActivity opens instead, whatever the message.
 */
package com.selbevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.selbevia.android.business.account.CheckTokenRequest;
import com.selbevia.android.business.account.CheckTokenResponse;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    /**
     * Delayed navigation goes through MyHandler, and message.what carries the index-or-login
     * choice.
     */
    private final MyHandler mHandler = new MyHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        final boolean hasLogin = MiutripApplication.hasUserLogged();
        if (!hasLogin){
            mHandler.sendEmptyMessageDelayed(0,3000);
        }else {
            checkToken();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The introduction check comes first, so a first-run user always gets NewFeatureActivity,
     * which then routes by login state itself.
     */
    private void toNextPage(boolean isToIndexPage) {
        if (!PreferencesKeeper.getHasNewFeatureShown(getApplicationContext())) {
            startActivity(new Intent(getApplicationContext(), NewFeatureActivity.class));
            finish();
        } else if (isToIndexPage){
            toIndexPage();
        }else {
            toLoginPage();
        }
    }

    private void checkToken() {
        final String token = PreferencesKeeper.getUserToken(getApplicationContext());
        if (StringUtils.isEmpty(token)){
            mHandler.sendEmptyMessageDelayed(0,3000);
        }else {
            CheckTokenRequest request = new CheckTokenRequest();
            UserBusinessHelper.checkToken(request, new ResponseCallback<CheckTokenResponse>() {
                @Override
                public void onSuccess(CheckTokenResponse response) {
                    mHandler.sendEmptyMessageDelayed(1,1000);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    if (code == 999){
                        mHandler.sendEmptyMessageDelayed(0,3000);
                    }else {
                        mHandler.sendEmptyMessageDelayed(1,3000);
                    }
                }
            });
        }
    }

    private void toIndexPage() {
        final Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        finish();
    }

    private void toLoginPage() {
        final Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        finish();
    }

    /**
     * The handler is static and holds only a WeakReference, so pending delayed messages do not
     * keep the activity reachable. A collected or finishing activity ignores the message, which
     * also blocks a second navigation after finish.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        public MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.toNextPage(msg.what == 1);
            }
        }
    }
}
