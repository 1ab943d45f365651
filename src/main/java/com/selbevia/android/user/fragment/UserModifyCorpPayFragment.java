/*
 * Runs the corporate payment-password change screen in two steps: the user requests a verification
 * code, then submits that code with a new password. A successful code request starts a 60-second
 * countdown that keeps the code button disabled. The click handler, both sets of network
 * callbacks, the countdown and onDestroy share the isGetCropPayPwdCanClick flag and the mc0 timer.
 * Either password-change result cancels the countdown and re-enables the code button, then shows a
 * dialog whose OK button may close the activity.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.GenForgetPayCodeRequest;
import com.selbevia.android.business.account.GenForgetPayCodeResponse;
import com.selbevia.android.business.account.SetCorpPayPwdRequest;
import com.selbevia.android.business.account.SetCorpPayPwdResponse;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.leakcanary.RefWatcher;

public class UserModifyCorpPayFragment extends Fragment implements View.OnClickListener{

    MaterialEditText validityPayCode;
    MaterialEditText newPayPwd;
    MaterialEditText confirmNewPayPwd;
    PaperButton getPayCodeBtn;
    PaperButton modifyCropBtn;
    /**
     * Countdown for the code button, created on each successful code request. It is null until
     * then, and is kept so that the password-change callbacks and onDestroy can cancel it.
     */
    public CountDownTimer mc0;
    /**
     * Blocks new code requests from the moment a code is requested until the countdown ends or a
     * password-change result arrives. A failed code request sets it back to true.
     */
    public boolean isGetCropPayPwdCanClick = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_get_pay_code:
                // The flag is cleared before the request goes out, so repeated taps while the
                // request is pending do nothing. Only a failed request, the countdown's end or a
                // password-change result sets it back.
                if (isGetCropPayPwdCanClick){
                    isGetCropPayPwdCanClick = false;
                    getChangePayPwdValidityCode();
                }
                break;
            case R.id.modify_crop_pay_btn:
                // checkValue marks the first invalid field and returns false. The code and
                // password are read only when all fields pass.
                if (checkValue()){
                    String payCode = String.valueOf(validityPayCode.getText());
                    String payPwd = String.valueOf(newPayPwd.getText());
                    modifyCorpPayPwd(payCode,payPwd);
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_modify_corp_pay_layout, container, false);
        validityPayCode = (MaterialEditText)view.findViewById(R.id.validity_pay_code);
        newPayPwd = (MaterialEditText)view.findViewById(R.id.new_pay_pwd);
        confirmNewPayPwd = (MaterialEditText)view.findViewById(R.id.confirm_new_pay_pwd);
        getPayCodeBtn = (PaperButton)view.findViewById(R.id.btn_get_pay_code);
        getPayCodeBtn.setOnClickListener(this);
        modifyCropBtn = (PaperButton)view.findViewById(R.id.modify_crop_pay_btn);
        modifyCropBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Sends a code request with no fields set. Success greys out and disables the button, then
     * starts the countdown; failure only re-enables clicking and shows a toast.
     */
    private void getChangePayPwdValidityCode(){
        GenForgetPayCodeRequest genForgetPayCodeRequest = new GenForgetPayCodeRequest();
        UserBusinessHelper.getForgetPayCode(genForgetPayCodeRequest, new ResponseCallback<GenForgetPayCodeResponse>() {
            @Override
            public void onSuccess(GenForgetPayCodeResponse obj) {
                ViewHelper.showToast(getActivity().getWindow().getDecorView(),R.string.validity_code_send_tip);
                getPayCodeBtn.setEnabled(false);
                getPayCodeBtn.setColor(getActivity().getResources().getColor(R.color.normal_day));
                isGetCropPayPwdCanClick = false;
                rushDataForModifyPayPwd();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Uses the server's message when there is one, otherwise a local "send failed"
                // text.
                String err = StringUtils.isEmpty(errorMsg)?getString(R.string.validity_code_send_failed):errorMsg;
                isGetCropPayPwdCanClick = true;
                ViewHelper.showToast(getActivity().getWindow().getDecorView(),err);
            }
        });
    }

    public void rushDataForModifyPayPwd(){
        getPayCodeBtn.setEnabled(false);
        // Runs 60000 ms in total and ticks every 1000 ms. The label shows whole seconds by integer
        // division, so a tick at 45800 ms remaining shows "45" followed by the try-again text.
        mc0 = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getPayCodeBtn.setText(millisUntilFinished/1000 + getString(R.string.try_again_later));
            }

            @Override
            public void onFinish() {
                // Restores everything the code request changed, so another code can be requested.
                isGetCropPayPwdCanClick = true;
                getPayCodeBtn.setText(getString(R.string.get_validity_code));
                getPayCodeBtn.setColor(getActivity().getResources().getColor(R.color.blue));
                getPayCodeBtn.setEnabled(true);
            }
        }.start();
    }

    private void modifyCorpPayPwd(String payCode,String pwd){
        final SetCorpPayPwdRequest setCorpPayPwdRequest = new SetCorpPayPwdRequest();
        setCorpPayPwdRequest.payCode = payCode;
        setCorpPayPwdRequest.payPwd = pwd;
        // The progress dialog cannot be cancelled, which keeps the user on this screen until a
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getActivity().getString(R.string.modify_tel_num_tip));
        progressDialog.setCancelable(false);
        progressDialog.show(getActivity().getFragmentManager(),"");

        UserBusinessHelper.setCorpPayPwd(setCorpPayPwdRequest, new ResponseCallback<SetCorpPayPwdResponse>() {
            @Override
            public void onSuccess(SetCorpPayPwdResponse setCorpPayPwdResponse) {
                progressDialog.dismissAllowingStateLoss();
                // Both outcomes stop the countdown and reset the code button, so a fresh code can
                // be requested at once.
                if (mc0 != null){
                    mc0.cancel();
                }
                isGetCropPayPwdCanClick = true;
                getPayCodeBtn.setColor(getActivity().getResources().getColor(R.color.blue));
                getPayCodeBtn.setText(getString(R.string.get_validity_code));
                getPayCodeBtn.setEnabled(true);
                // Passes the response's errorCode as codeString, and the dialog's OK handler
                // compares that value with the empty string.
                buildNoTitleTextDialog(getActivity(),
                        getActivity().getResources().getString(R.string.modify_pay_pwd_success),
                        setCorpPayPwdResponse.errorCode).show();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // The int code becomes a string here. For example, code 0 gives "0", so codeString
                // is never empty and closing this failure dialog keeps the screen open.
                String codeString = "" + code;
                progressDialog.dismissAllowingStateLoss();
                errorMsg=StringUtils.isEmpty(errorMsg)?getActivity().getResources().getString(R.string.modify_pay_pwd_failed):errorMsg;
                if (mc0 != null){
                    mc0.cancel();
                }
                isGetCropPayPwdCanClick = true;
                getPayCodeBtn.setColor(getActivity().getResources().getColor(R.color.blue));
                getPayCodeBtn.setText(getString(R.string.get_validity_code));
                getPayCodeBtn.setEnabled(true);
                buildNoTitleTextDialog(getActivity(), errorMsg,codeString).show();
            }
        });
    }

    /**
     * Builds a dialog with only a negative "ok" button. Its handler closes the activity only when
     * codeString equals the empty string.
     */
    public MaterialDialog buildNoTitleTextDialog(Context context, String content, final String codeString) {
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
                // An empty code means the change succeeded, so leave the screen
                if (codeString.equals("")){
                    getActivity().finish();
                }
            }
        });
        return builder.build();
    }

    private boolean checkValue(){
        // Checks fields in order: new password, confirmation, then code, with minimum lengths of
        // 6, 6 and 4 and no trimming. Only the first failing field gets an error and focus. For
        // example, a 5-character new password stops at the length check, and the confirmation is
        // never examined.
        boolean result = false;
        String historyNewPayPwd = newPayPwd.getText().toString();
        if (StringUtils.isEmpty(historyNewPayPwd)){
            newPayPwd.setError(getString(R.string.input_new_password0));
            newPayPwd.requestFocus();
        }else if (historyNewPayPwd.length() < 6){
            newPayPwd.setError(getString(R.string.input_right_new_pay_pwd));
            newPayPwd.requestFocus();
        }else {
            String currentNewPayPwd = confirmNewPayPwd.getText().toString();
            if (StringUtils.isEmpty(currentNewPayPwd)){
                confirmNewPayPwd.setError(getString(R.string.input_new_password0));
                confirmNewPayPwd.requestFocus();
            }else if (currentNewPayPwd.length() < 6 || !currentNewPayPwd.equals(historyNewPayPwd)){
                confirmNewPayPwd.setError(getString(R.string.pay_pwd_differ));
                confirmNewPayPwd.requestFocus();
            }else {
                String payCode = validityPayCode.getText().toString();
                if (StringUtils.isEmpty(payCode)){
                    validityPayCode.setError(getString(R.string.no_validity_code_tip));
                    validityPayCode.requestFocus();
                }else if (payCode.length() < 4){
                    validityPayCode.setError(getString(R.string.validity_code_error_tip));
                    validityPayCode.requestFocus();
                }else {
                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise reach views
        // and getActivity after the fragment is destroyed.
        if (mc0 != null){
            mc0.cancel();
        }
        // Hands the destroyed fragment to the leak watcher so that it is reported if it is still
        // retained.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
