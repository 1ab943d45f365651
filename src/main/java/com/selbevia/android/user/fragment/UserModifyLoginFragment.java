/*
 * Runs the login-password change screen. The user enters the old password and the new one twice,
 * and these are validated locally. The request then goes out with the uid given through setUID as
 * the login token. A progress dialog covers the request. Success shows a dialog whose OK button
 * finishes the activity, while failure shows a message dialog built by ViewHelper.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ChangePasswordRequest;
import com.selbevia.android.business.account.ChangePasswordResponse;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.leakcanary.RefWatcher;

public class UserModifyLoginFragment extends Fragment implements View.OnClickListener{

    private MaterialEditText oldPassword;
    private MaterialEditText newPassword;
    private MaterialEditText newPassword2;
    private PaperButton modifyBtn;
    /**
     * Set only through setUID and sent as the request's loginToken. It stays null if setUID is
     * never called before the click.
     */
    String uid;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_login_pwd_btn:
                if (checkValue()) {
                    changePassword(uid);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_modify_login_layout, container, false);
        oldPassword = (MaterialEditText)view.findViewById(R.id.old_password);
        newPassword = (MaterialEditText)view.findViewById(R.id.new_password);
        newPassword2 = (MaterialEditText)view.findViewById(R.id.new_password_again);
        modifyBtn = (PaperButton)view.findViewById(R.id.modify_login_pwd_btn);
        modifyBtn.setOnClickListener(this);

        return view;
    }

    //if confirm the field
    private boolean checkValue(){
        // Validation trims all three fields, but the equality check between the two new-password
        // fields uses the raw text. For example, "abc123 " and "abc123" both pass the empty checks
        // yet fail the match, and the error goes on the new-password field.
        boolean result = false;
        //Old Password
        String oldPassPwd = oldPassword.getText().toString().trim();
        if (StringUtils.isEmpty(oldPassPwd)){
            oldPassword.setError(getString(R.string.input_old_password));
            oldPassword.requestFocus();
        }else {
            //New Password
            String newPassPwd = newPassword.getText().toString().trim();
            if (StringUtils.isEmpty(newPassPwd)){
                newPassword.setError(getString(R.string.input_new_password0));
                newPassword.requestFocus();
            }else {
                //Confirm again Password
                String newPassPwd2 = newPassword2.getText().toString().trim();
                if (StringUtils.isEmpty(newPassPwd2)){
                    newPassword2.setError(getString(R.string.input_new_password1));
                    newPassword2.requestFocus();
                }else if (!newPassword.getText().toString().equals(newPassword2.getText().toString())){
                    newPassword.setError(getString(R.string.new_pw_error));
                    newPassword.requestFocus();
                }else if(newPassPwd.length() < 6){
                    newPassword.setError(getString(R.string.input_right_new_pay_pwd));
                    newPassword.requestFocus();
                }else if (newPassPwd.equals(oldPassPwd)){
                    newPassword.setError(getString(R.string.old_password));
                    newPassword.requestFocus();
                }else {
                    result = true;
                }
            }
        }
        return result;
    }

    //Request network
    private void changePassword(String uid) {
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.change_password));
        progressDialog.show(getFragmentManager(), "");

        ChangePasswordRequest request = new ChangePasswordRequest();
        request.loginToken = uid;
        // The request carries the untrimmed text, while validation used trimmed values.
        request.oldPassword = oldPassword.getText().toString();
        request.password = newPassword.getText().toString();

        UserBusinessHelper.changePassword(request, new ResponseCallback<ChangePasswordResponse>() {
            @Override
            public void onSuccess(ChangePasswordResponse response) {
                // A fragment that is no longer attached would make getString and getActivity fail,
                // so the callback skips all UI work in that case.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismissAllowingStateLoss();
                buildNoTitleTextDialog(getActivity(),
                        getString(R.string.change_password_success)).show();
            }

            @Override
            public void onFailure(int code,String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismissAllowingStateLoss();
                errorMsg = StringUtils.isEmpty(errorMsg) ? getString(R.string.change_password_failed):errorMsg;
                // A server message equal to the local user_password_error string is replaced with
                // the change_password_fail text; any other message is shown as is.
                String errorShow = errorMsg.equals(getString(R.string.user_password_error))?getString(R.string.change_password_fail):errorMsg;
                // Uses ViewHelper's dialog instead of this class's dialog, which is the one that
                // finishes the activity.
                ViewHelper.buildNoTitleTextDialog(getActivity(),errorShow).show();
            }
        });
    }

    /**
     * Unlike the corporate-pay version, this dialog finishes the activity on OK in every case, and
     * it is used only after success.
     */
    public MaterialDialog buildNoTitleTextDialog(Context context, String content) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.negativeText(R.string.ok);
        builder.content(content);
        builder.positiveColorRes(R.color.blue);
        builder.negativeColorRes(R.color.blue);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
                getActivity().finish();
            }
        });
        return builder.build();
    }

    /**
     * Must be called before the user taps the button, since onClick passes this value straight to
     * changePassword.
     */
    public void setUID(String uid){
        this.uid = uid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers the destroyed fragment with the leak watcher so that it is reported if it is
        // still retained.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
