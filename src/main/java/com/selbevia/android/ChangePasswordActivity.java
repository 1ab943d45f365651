/*
 * Lets the user set a new password in one of two modes, chosen by the "GUID" intent extra. With no
 * extra, GUID stays empty, so the screen asks for the old password and sends the change request.
 * With the extra, the old-password field is hidden and the reset request is sent with the GUID
 * instead. Both modes pass checkValue first and show a progress dialog. On success they toast and
 * finish; on failure they toast the server message or a default text and keep the screen open.
 */
package com.selbevia.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.selbevia.android.business.account.ChangePasswordRequest;
import com.selbevia.android.business.account.ChangePasswordResponse;
import com.selbevia.android.business.account.ResertPasswordRequest;
import com.selbevia.android.business.account.ResertPasswordResponse;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPassword, newPassword, newPassword2;
    private View confirmBtn;
    /**
     * An empty string means change mode. Any non-null extra replaces it in onCreate and switches
     * every later branch to reset mode.
     */
    private String GUID = "";

    @Override
    public void onClick(View v) {
        // Nothing is sent unless every check passes. A failed check has already put an error on
        // the field at fault.
        if (checkValue()) {
            if (GUID.equals("")) {
                changePassword();
            } else {
                reSetPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.change_passwd_label);

        // The extra is read before the views are bound, so the visibility decision at the end of
        // onCreate sees the final mode.
        if (getIntent().getStringExtra("GUID") != null)
            GUID = getIntent().getStringExtra("GUID");

        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        newPassword2 = (EditText) findViewById(R.id.new_password_again);
        confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);

        if (!GUID.equals(""))
            oldPassword.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first failure, so only one field shows an error at a
     * time. The emptiness checks and the minimum length use trimmed text, but the match test
     * compares raw text, so "abcdef " and "abcdef" count as different.
     */
    private boolean checkValue() {
        if (GUID.equals("")) {
            String oldPasswd = oldPassword.getText().toString().trim();
            if (StringUtils.isEmpty(oldPasswd)) {
                oldPassword.setError(getString(R.string.input_old_password));
                return false;
            }
        }

        String newPasswd = newPassword.getText().toString().trim();
        if (StringUtils.isEmpty(newPasswd)) {
            newPassword.setError(getString(R.string.input_new_password0));
            return false;
        }

        String newPasswd2 = newPassword2.getText().toString().trim();
        if (StringUtils.isEmpty(newPasswd2)) {
            newPassword2.setError(getString(R.string.input_new_password1));
            return false;
        }

        if (!newPassword.getText().toString().equals(newPassword2.getText().toString())) {
            newPassword.setError(getString(R.string.new_pw_error));
            newPassword.requestFocus();
            return false;
        }

        // Example: "12345" has length 5 and is rejected, while "123456" passes.
        if (newPasswd.length() < 6) {
            newPassword.setError(getString(R.string.input_right_new_pay_pwd));
            return false;
        }

        return true;
    }

    private void changePassword() {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setInfo(getString(R.string.change_password));
        dialog.show(getFragmentManager(), "");

        ChangePasswordRequest request = new ChangePasswordRequest();
        // The login token comes from the "uId" extra, not from GUID. Both passwords are sent as
        // raw, untrimmed field text.
        request.loginToken = getIntent().getStringExtra("uId");
        request.oldPassword = oldPassword.getText().toString();
        request.password = newPassword.getText().toString();

        UserBusinessHelper.changePassword(request, new ResponseCallback<ChangePasswordResponse>() {
            @Override
            public void onSuccess(ChangePasswordResponse response) {
                dialog.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.change_password_success);
                finish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismiss();
                // A null or empty server message falls back to the generic failure text.
                String s = StringUtils.isEmpty(errorMsg) ? getString(R.string.change_password_failed) : errorMsg;
                ViewHelper.showToast(getWindow().getDecorView(), s);
            }
        });
    }

    private void reSetPassword() {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setInfo(getString(R.string.change_password));
        dialog.show(getFragmentManager(), "");

        ResertPasswordRequest request = new ResertPasswordRequest();
        // This reads the same extra that set the GUID field, so the two agree whenever reset mode
        // is active.
        request.GUID = getIntent().getStringExtra("GUID");
        request.TheNewPassword = newPassword.getText().toString();

        UserBusinessHelper.resertPassword(request, new ResponseCallback<ResertPasswordResponse>() {
            @Override
            public void onSuccess(ResertPasswordResponse response) {
                dialog.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.change_password_success);
                finish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismiss();
                String s = StringUtils.isEmpty(errorMsg) ? getString(R.string.change_password_failed) : errorMsg;
                ViewHelper.showToast(getWindow().getDecorView(), s);
            }
        });
    }
}
