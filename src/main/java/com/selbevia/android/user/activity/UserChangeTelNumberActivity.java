/*
 * Lets the user change their phone number. The get-code button requests a verification code, then
 * greys itself out for a 60-second countdown. Submit checks the new number, its confirmation and
 * the code locally before sending the update. A successful update sets result 10 and finishes the
 * activity. The isCanClick flag, the disabled button and the countdown together stop repeated code
 * requests, and onDestroy cancels any running countdown.
 */
package com.selbevia.android.user.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.GetCodeByLoginMobileRequest;
import com.selbevia.android.business.account.GetCodeByLoginMobileResponse;
import com.selbevia.android.business.account.UpdateMobileByOldNumberRequest;
import com.selbevia.android.business.account.UpdateMobileByOldNumberResponse;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;

/**
 * 修改手机号,验证码页面
 */

public class UserChangeTelNumberActivity extends BaseActivity {

    @Bind(R.id.validity_code) TextView mTvValidityCode; //验证码
    @Bind(R.id.tel_num_text) TextView mTvTelNum; //新手机号
    @Bind(R.id.confirm_tel_num) TextView mTvConfirmTelNum; //确认手机号

    @Bind(R.id.btn_get_code) PaperButton mPagerBtnGetCode;
    @Bind(R.id.ok) PaperButton mPagerBtnOk;


    /**
     * Gates getCode: starts true, becomes false once a code is requested, and returns to true on a
     * failed request or when the countdown ends.
     */
    boolean isCanClick = true;
    /**
     * Created by rushData when a code has been sent, and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;

    @OnClick(R.id.btn_get_code)
    public void getCode() {
        // The flag is cleared before the request is sent, so a second tap while the request is
        // pending does nothing.
        if (isCanClick) {
            isCanClick = false;
            getMobileValidityCode();
        }
    }

    @OnClick(R.id.ok)
    public void submit() {
        // Returns false at the first failing field, so nothing is sent until all three fields
        // pass.
        if (checkModifyMobileValue()) {
            String code = String.valueOf(mTvValidityCode.getText());
            String telNumString = String.valueOf(mTvTelNum.getText());
            modifyTelphoneNumRequest(code, telNumString);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_num_activity);
        // Must follow setContentView, because the binder looks the bound views up in the layout
        // just inflated.
        ButterKnife.bind(this);

        setUpToolbar();
        getSupportActionBar().setTitle(R.string.modify_tel_num_title);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    //修改号码时验证框内的数据
    private boolean checkModifyMobileValue() {
        // Checks run in order and stop at the first failure; that field gets an error message and
        // focus, and isValid stays false.
        boolean isValid = false;

        //新手机号码
        String numberString = mTvTelNum.getText().toString();
        if (StringUtils.isEmpty(numberString)) {
            mTvTelNum.setError(getString(R.string.input_phone_num));
            mTvTelNum.requestFocus();
        } else if (numberString.length() < 11) {
            mTvTelNum.setError(getString(R.string.input_right_phone_num));
            mTvTelNum.requestFocus();
        } else if (!StringUtils.isPhone(numberString)) {
            mTvTelNum.setError(getString(R.string.input_right_phone_num));
            mTvTelNum.requestFocus();
        } else {
            //确认手机号
            String confirmNumberString = mTvConfirmTelNum.getText().toString();
            if (StringUtils.isEmpty(confirmNumberString)) {
                mTvConfirmTelNum.setError(getString(R.string.input_phone_num));
                mTvConfirmTelNum.requestFocus();
            } else if (confirmNumberString.length() < 11 || !confirmNumberString.equals(numberString)) {
                mTvConfirmTelNum.setError(getString(R.string.phone_num_differ));
                mTvConfirmTelNum.requestFocus();
            }
            //校验码
            else {
                String code = mTvValidityCode.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    mTvValidityCode.setError(getString(R.string.no_validity_code_tip));
                    mTvValidityCode.requestFocus();
                } else if (code.length() < 4) {
                    mTvValidityCode.setError(getString(R.string.validity_code_error_tip));
                    mTvValidityCode.requestFocus();
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    /**
     * ------------------------------------------------------------------------------------------
     * request
     */
//请求修改手机号
    private void modifyTelphoneNumRequest(String code, String num) {
        UpdateMobileByOldNumberRequest request = new UpdateMobileByOldNumberRequest();
        request.getCode = code;
        request.newMobilePhone = num;

        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.modify_tel_num_tip));
        // Not cancelable, so the dialog stays until one of the callbacks below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "");

        UserBusinessHelper.updateMobile(request, new ResponseCallback<UpdateMobileByOldNumberResponse>() {
            @Override
            public void onSuccess(UpdateMobileByOldNumberResponse response) {
                // dismissAllowingStateLoss is used because the callback may arrive after the
                // activity's state has been saved.
                progressDialog.dismissAllowingStateLoss();
                ViewHelper.showToast(getWindow().getDecorView(),R.string.modify_tel_num_success);
                //通知activity改变UI
                setResult(10);

                finish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                // A server failure with no message falls back to the generic failure text.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.modify_tel_num_failed);
                }
                ViewHelper.showToast(getWindow().getDecorView(),errorMsg);
            }

        });
    }

    //  获取手机验证码
    private void getMobileValidityCode() {
        // The request is sent with no fields set here.
        GetCodeByLoginMobileRequest request = new GetCodeByLoginMobileRequest();

        UserBusinessHelper.getCodeLoginMobile(request, new ResponseCallback<GetCodeByLoginMobileResponse>() {

            @Override
            public void onSuccess(GetCodeByLoginMobileResponse response) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.validity_code_send_tip);
                // Disables and greys the button, then rushData starts the 60-second countdown that
                // re-enables it.
                mPagerBtnGetCode.setEnabled(false);
                mPagerBtnGetCode.setColor(getResources().getColor(R.color.normal_day));
                isCanClick = false;
                rushData();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.validity_code_send_failed);
                }
                ViewHelper.showToast(getWindow().getDecorView(),errorMsg);
                // The button was never disabled on this path, so resetting the flag lets the user
                // ask again at once.
                isCanClick = true;
            }
        });
    }


    /**
     * 更新界面数据
     */
    public void rushData() {
        mPagerBtnGetCode.setEnabled(false);
        // Counts down 60 seconds, ticking every second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds; for example, 42500 ms remaining shows "42"
                // followed by the try-again text.
                mPagerBtnGetCode.setText((millisUntilFinished / 1000) + getString(R.string.try_again_later));
            }

            public void onFinish() {
                // Only the end of the countdown lets a new code request through.
                isCanClick = true;
                mPagerBtnGetCode.setText(getString(R.string.user_verification_code));
                mPagerBtnGetCode.setColor(getResources().getColor(R.color.blue));
                mPagerBtnGetCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

}
