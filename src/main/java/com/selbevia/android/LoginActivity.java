/*
 * Login screen: it checks the two fields, sends the credentials through UserBusinessHelper.login,
 * stores the token and login flag in MiutripApplication, replaces the cached user info through
 * getUserInfo, and only then opens IndexActivity and finishes. A failure with code 7 opens
 * ChangePasswordActivity with the typed name, and any other failure shows a toast. The
 * forgotten-password path goes from ForgetPasswordDialog into sendPassword, which opens the same
 * change-password screen with a GUID from the server. Hidden taps on the welecome image open
 * UrlSettingActivity, and a second back press quits the process.
 */
package com.selbevia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selbevia.android.business.account.ToFindPasswordRequest;
import com.selbevia.android.business.account.ToFindPasswordResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.LoginResponse;
import com.selbevia.android.fragment.ForgetPasswordDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private MaterialEditText editUser;
    private MaterialEditText editPasswd;
    /**
     * Tap-timing state for the welecome image. startTime is stamped on the first tap, and all four
     * fields are zeroed after the tenth tap whether or not the page opened.
     */
    private long startTime=0;
    private long endTime=0;
    private int count=0;
    private long total=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.forget_passwd:
                showDialog();
                break;
            case R.id.welecome:
                // ten taps within five seconds open the URL settings page
                count++;
                // Worked example: the first tap comes at 0 ms and the tenth at 4200 ms, so total
                // is 4200, which is under 5000, and the settings page opens. If the tenth tap
                // comes at 6000 ms, nothing opens. Taps two to nine only raise count, and the
                // reset below starts a fresh run in both cases.
                if(count == 1){
                    startTime = System.currentTimeMillis();
                }else if (count == 10){
                    endTime = System.currentTimeMillis();
                    total = endTime - startTime;
                    if (total < 5000) {
                        Intent in = new Intent(LoginActivity.this, UrlSettingActivity.class);
                        startActivity(in);
                    }
                    count = 0;
                    startTime = 0;
                    endTime = 0;
                    total = 0;
                }

                break;
            case R.id.service_phone:
                // ACTION_DIAL opens the dialer with the number filled in, and the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        editUser = (MaterialEditText) findViewById(R.id.edit_user_name);
        final ImageView welecome = (ImageView) findViewById(R.id.welecome);
        welecome.setOnClickListener(this);
        editPasswd = (MaterialEditText) findViewById(R.id.edit_passwd);
        final View phoneTxt = findViewById(R.id.service_phone);

        phoneTxt.setOnClickListener(this);
        findViewById(R.id.forget_passwd).setOnClickListener(this);
        final View loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
    }

    private void clearUser() {
        editUser.setText("");
    }
    private void clearPasswd() {
        editPasswd.setText("");
    }
    /**
     * The name is checked before the password, so with both fields empty only the name field shows
     * an error. A whitespace-only entry has a nonzero length and passes. The request is sent only
     * when both fields are non-empty.
     */
    private void doLogin() {
        if (editUser.getText().length() ==0){
            editUser.setError(getString(R.string.name));
        }else if (editPasswd.getText().length() ==0){
            editPasswd.setError(getString(R.string.password));
        }else {
            final ProgressPopDialog doalog = new ProgressPopDialog();
            // The user can't cancel the progress dialog, so it stays up until one of the callbacks
            // dismisses it.
            doalog.setCancelable(false);
            doalog.setMessage(getString(R.string.login_tip));
            doalog.show(getFragmentManager(), "");
            UserBusinessHelper.login(editUser.getText().toString(), editPasswd.getText().toString(), new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {

                    doalog.dismissAllowingStateLoss();
                    final MiutripApplication app = (MiutripApplication)getApplication();
                    // The token and login flag are saved before the old cached user info is
                    // deleted and fetched again, so getUserInfo runs with the login state already
                    // recorded.
                    app.saveToken(response.token);
                    app.saveLoginState(editUser.getText().toString());
                    CacheManager.getInstance().deleteUserInfo(getApplicationContext());
                    getUserInfo();
                }

                @Override
                public void onFailure(int code, String errorMsg) {

                    doalog.dismissAllowingStateLoss();
                    // Code 7 opens ChangePasswordActivity with the typed name in the uId extra,
                    // instead of showing errorMsg.
                    if (code == 7) {
                        toChangePasswordPage(editUser.getText().toString());
                    } else {
                        ViewHelper.showToast(getWindow().getDecorView(),errorMsg);
                    }
                }
            });
        }
    }

    private void toChangePasswordPage(String userName) {
        final Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
        intent.putExtra("uId", userName);
        startActivity(intent);
    }

    private void showDialog() {
        // The trimmed name fills in the dialog's number only when StringUtils.isPhone accepts it;
        // otherwise the dialog gets an empty number.
        String name = editUser.getText().toString().trim();
        String phoneNumber = "";
        if (StringUtils.isPhone(name)){
            phoneNumber = name;
        }
        final ForgetPasswordDialog dialog = new ForgetPasswordDialog();
        dialog.setPhoneNumber(phoneNumber);
        dialog.setOnConfirmedListener(new ForgetPasswordDialog.OnConfirmedListener() {
            @Override
            public void OnConfirmed(String mobile, String code) {
                sendPassword(mobile,code,dialog);

            }
        });

        dialog.show(getFragmentManager(),"");
    }

    /**
     * Sends the dialog's mobile and code as a ToFindPasswordRequest. On success both dialogs close
     * and ChangePasswordActivity opens with a GUID extra, whereas toChangePasswordPage passes uId.
     * On failure only the progress dialog closes, so ForgetPasswordDialog stays open for another
     * try.
     */
    private void sendPassword(String mobile, String code,final ForgetPasswordDialog dialog) {
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_submit));
        progressDialog.show(getFragmentManager(),"");

        ToFindPasswordRequest request = new ToFindPasswordRequest();
        request.loginToken = mobile;
        request.getCode = code;

        UserBusinessHelper.toFindPassword(request, new ResponseCallback<ToFindPasswordResponse>() {
            @Override
            public void onSuccess(ToFindPasswordResponse response) {
                progressDialog.dismiss();
                dialog.dismiss();
                final Intent intent = new Intent(getApplicationContext(),ChangePasswordActivity.class);
                intent.putExtra("GUID",response.GUID);
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
                // An empty server message is replaced with a default "request failed, please
                // retry" text so the toast has something to show.
                errorMsg = StringUtils.isEmpty(errorMsg)?"请求失败,请重试":errorMsg;
                ViewHelper.showToast(getWindow().getDecorView(),errorMsg);
            }
        });
    }

    /**
     * Second step of login: it fetches the user info and caches it before toNextPage leaves the
     * screen. On failure a toast is shown, the activity stays open, and the token and login flag
     * saved in doLogin stay set.
     */
    private void getUserInfo() {
        UserInfoRequest request = new UserInfoRequest();
        UserBusinessHelper.getUserLoginInfo(request, new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                CacheManager.getInstance().saveUserInfo(
                        getApplicationContext(),
                        response
                );
                toNextPage();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ViewHelper.showToast(getWindow().getDecorView(),R.string.get_user_info_failed);
            }
        });
    }



    private void toNextPage() {
        final Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
        startActivity(intent);
        // finish removes the login screen, so going back from IndexActivity does not return here.
        finish();
    }
    /**
     * Set by the first back press; once it is true, any later press quits.
     */
    private boolean hasPressedBack;
    @Override
    public void onBackPressed() {
        if (hasPressedBack){
            quit();
            finish();
        }else {
            ViewHelper.showToast(getWindow().getDecorView(),R.string.quit_tip);
            hasPressedBack = true;
        }

    }public void quit() {
        // The caches are cleared first because killProcess ends this process, and nothing after
        // that call runs.
        CacheManager.getInstance().clearCache();
        GuestKeeper.getInstance().destroy();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
