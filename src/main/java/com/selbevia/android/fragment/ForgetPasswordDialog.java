/*
 * The dialog builds its own view with two buttons, both handled by onClick. Because these buttons
 * are not AlertDialog buttons, clicking them never dismisses the dialog. "Get code" sends a
 * ForgetPasswordRequest for the typed mobile and reports the result with a toast. "Confirm" passes
 * the mobile and code to the listener. A mobile number that fails StringUtils.isPhone stops both
 * buttons before anything else happens.
 */
package com.selbevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbevia.android.R;
import com.selbevia.android.business.account.ForgetPasswordRequest;
import com.selbevia.android.business.account.ForgetPasswordResponse;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

/**
 * Asks for the mobile number, has the server send it an SMS code, and hands both on. It stays open
 * until the caller dismisses it.
 */
public class ForgetPasswordDialog extends DialogFragment implements View.OnClickListener {
    /**
     * With no number set, the mobile field starts empty.
     */
    private String mPhoneNumber = "";
    private OnConfirmedListener mOnConfirmedListener;
    private EditText mEditMobile;
    private EditText mEditCode;

    public interface OnConfirmedListener {
        void OnConfirmed(String mobile, String code);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setOnConfirmedListener(OnConfirmedListener listener) {
        mOnConfirmedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_forget_password, null, false);
        mEditMobile = (EditText) view.findViewById(R.id.edit_mobile);
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        mEditMobile.setText(mPhoneNumber);
        view.findViewById(R.id.btn_get_code).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.forget_password_title)
                .setView(view).create();
    }

    @Override
    public void onClick(final View v) {
        // The trimmed mobile is what gets validated, sent and handed on.
        String mobile = mEditMobile.getText().toString().trim();
        if (!StringUtils.isPhone(mobile)) {
            mEditMobile.setError(getString(R.string.input_right_phone));
        } else if (v.getId() == R.id.btn_get_code) {
            ForgetPasswordRequest request = new ForgetPasswordRequest();
            request.mobile = mobile;
            UserBusinessHelper.forgetPassword(request, new ResponseCallback<ForgetPasswordResponse>() {
                @Override
                public void onSuccess(ForgetPasswordResponse response) {
                    // The toast is anchored on the clicked button, so v is final to reach the
                    // callback.
                    ViewHelper.showToast(v, R.string.code_sent);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    // A failure without a server message falls back to a generic text.
                    ViewHelper.showToast(v, StringUtils.isEmpty(errorMsg) ? v.getContext().getString(R.string.get_code_failed) : errorMsg);
                }
            });
        } else if (mEditCode.getText().toString().trim().length() == 0) {
            mEditCode.setError(getString(R.string.input_code));
        } else if (mOnConfirmedListener != null) {
            // Without a listener, a valid Confirm does nothing.
            mOnConfirmedListener.OnConfirmed(mobile, mEditCode.getText().toString().trim());
        }
    }
}
