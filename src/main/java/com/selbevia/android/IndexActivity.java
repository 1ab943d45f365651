package com.selbevia.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;

/**
 * The home screen after login: the root of the back stack that the other screens return to.
 */
public class IndexActivity extends BaseActivity {
    private TextView mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.index_title);
        mUserName = (TextView) findViewById(R.id.index_user_name);
        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            mUserName.setText(userInfo.userName);
        } else {
            // Splash comes here on an accepted token alone: the screens behind need the user info.
            getUserInfo();
        }
    }

    private void getUserInfo() {
        UserBusinessHelper.getUserLoginInfo(new UserInfoRequest(), new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                CacheManager.getInstance().saveUserInfo(getApplicationContext(), response);
                mUserName.setText(response.userName);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
            }
        });
    }
}
