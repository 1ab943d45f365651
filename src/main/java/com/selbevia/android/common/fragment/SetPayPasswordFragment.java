/*
 * Shows a dialog that collects a mobile number and a pay password typed twice, checks them in a
 * fixed order, encrypts the password with AES and sends both to the server through
 * UserBusinessHelper. onCreateDialog builds the form and wires the positive button to
 * checkSetValue, which calls setCorpPayInfo only when every check passes. The form is dismissed
 * only in the success callback, which then notifies any listener registered with
 * setOnPayPasswdSetedListener. The three TextView fields are assigned in onCreateDialog, so
 * validation and getPhoneNumber work only after the dialog has been created.
 */
package com.selbevia.android.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.SetCorpPayInfoRequest;
import com.selbevia.android.business.account.SetCorpPayInfoResponse;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.AESUtils;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;

public class SetPayPasswordFragment extends DialogFragment {

    TextView setMobileText;

    TextView setPayPasswd;

    TextView setPayPasswd2;

    /**
     * Optional callback; it may stay null, and the success path checks for that before calling it.
     */
    private OnPayPasswdSetedListener onPayPasswdSetedListener;

    /**
     * Key handed to AESUtils.encryptByAES together with the typed password, so only the encrypted
     * result is put into the request.
     */
    private static final String KEY = "12345678901234567890123456789012";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view is given to the dialog builder rather than
        // attached to an existing container.
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.set_pay_password_layout, null);
        setMobileText = (TextView) view.findViewById(R.id.mobile_text);
        setPayPasswd = (TextView) view.findViewById(R.id.password);
        setPayPasswd2 = (TextView) view.findViewById(R.id.password_again);
        // The positive button goes through checkSetValue, so a failed check leaves the form open
        // with an error shown on the offending field.
        return ViewHelper.buildDialog(getActivity(), R.string.set_corp_pay_title, view, new ViewHelper.OnPositiveBtnClickedListener() {
            @Override
            public void onPositiveBtnClicked(MaterialDialog dialog) {
                checkSetValue(dialog);
            }
        });
    }

    /**
     * Checks run top to bottom and stop at the first problem, which gets an error message and
     * focus; for example, a valid mobile with password "12345" fails the length check on the first
     * password field, and the second field is not examined.
     */
    private void checkSetValue(MaterialDialog dialog) {
        String mobile = setMobileText.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            setMobileText.setError(getString(R.string.tip_input_phone));
            setMobileText.requestFocus();
        } else if (!StringUtils.isPhone(mobile)) {
            setMobileText.setError(getString(R.string.input_phone_error));
            setMobileText.requestFocus();
        } else {
            String passwd = setPayPasswd.getText().toString();
            if (StringUtils.isEmpty(passwd)) {
                setPayPasswd.setError(getString(R.string.no_pay_password_tip));
                setPayPasswd.requestFocus();
            } else if (passwd.length() < 6) {
                setPayPasswd.setError(getString(R.string.pay_password_length_tip));
                setPayPasswd.requestFocus();
            } else {
                String passwd2 = setPayPasswd2.getText().toString();
                if (StringUtils.isEmpty(passwd2)) {
                    setPayPasswd2.setError(getString(R.string.no_pay_password_again_tip));
                    setPayPasswd2.requestFocus();
                } else if (passwd2.length() < 6) {
                    setPayPasswd2.setError(getString(R.string.pay_password_length_tip));
                    setPayPasswd2.requestFocus();
                } else if(!passwd.equals(passwd2)){
                    setPayPasswd2.setError(getString(R.string.new_pw_error));
                    setPayPasswd2.requestFocus();
                }else{
                    // The mobile is sent exactly as typed; only the password is encrypted.
                    setCorpPayInfo(mobile, AESUtils.encryptByAES(passwd, KEY), dialog);
                }
            }
        }
    }

    /**
     * Reads the live text of the mobile field, so it is valid only after onCreateDialog has
     * assigned setMobileText.
     */
    public String getPhoneNumber() {
        return setMobileText.getText().toString();
    }

    public void setOnPayPasswdSetedListener(OnPayPasswdSetedListener onPayPasswdSetedListener) {
        this.onPayPasswdSetedListener = onPayPasswdSetedListener;
    }

    private void setCorpPayInfo(String mobile, String passwd, final MaterialDialog dialog) {
        // A non-cancelable progress dialog blocks further input until one of the two callbacks
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.set_corp_pay_info_tip));
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "");
        SetCorpPayInfoRequest request = new SetCorpPayInfoRequest();
        request.mobile = mobile;
        request.psssword = passwd;
        UserBusinessHelper.setCorpPayInfo(request, new ResponseCallback<SetCorpPayInfoResponse>() {
            @Override
            public void onSuccess(SetCorpPayInfoResponse response) {
                progressDialog.dismiss();
                dialog.dismiss();
                ViewHelper.buildNoTitleTextDialog(getActivity(),
                        getResources().getString(R.string.set_pay_password_success)).show();
                if(onPayPasswdSetedListener != null){
                    onPayPasswdSetedListener.onPayPasswdSeted();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
                if(StringUtils.isEmpty(errorMsg)){
                    errorMsg = getString(R.string.set_pay_password_failed);
                }
                ViewHelper.buildNoTitleTextDialog(getActivity(), errorMsg).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment to LeakCanary's RefWatcher after destruction so it is reported if
        // the instance is still retained.
        RefWatcher refWatcher =  MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Fired once for each successful save in setCorpPayInfo.
     */
    public interface OnPayPasswdSetedListener{
        public void onPayPasswdSeted();
    }
}
