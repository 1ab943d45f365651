/*
 * Shows a corporate-account payment dialog that takes a pay password and, when the cached user
 * info asks for SMS verification, a code sent by text message. The caller sets the order string,
 * phone number and success listener before the dialog is shown. onCreateDialog builds the view and
 * MaterialDialog; the positive button runs checkPayValue and then doCorpPay, and the code button
 * runs getValidityCode, which on success starts the countdown in rushData. The click handler,
 * request callbacks, timer and dismiss paths share isClick and countDownTimer so that only one
 * code request runs at a time.
 */
package com.selbevia.android.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ApplyCorpAccountRequest;
import com.selbevia.android.business.account.ApplyCorpAccountResponse;
import com.selbevia.android.business.account.GetPayActiveCodeRequest;
import com.selbevia.android.business.account.GetPayActiveCodeResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.AESUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.squareup.leakcanary.RefWatcher;

public class CorpPayDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Called with true after a successful payment; when it is null, success only shows a message
     * and closes the dialog.
     */
    private PayManager.OnPaySuccessListener onPaySuccessListener;
    /**
     * Order data set through setPayString and copied as is into the request's payString.
     */
    private String payString;
    TextView payPasswd;
    View validityLayout;
    TextView validityCode;

    PaperButton getCodeBtn;
    TextView validityCodeTip;
    UserInfoResponse userInfo;
    CountDownTimer countDownTimer;
    private String phoneNumber;
    /**
     * When false, doCorpPay needs a non-zero personModel.costId and sends it as costID; while
     * true, costID is sent as null.
     */
    boolean isNoApproval = true;
    PersonModel  personModel = new PersonModel();
    /**
     * Gate for the code button. It turns false on the first click and stays false until the
     * request fails, the countdown ends or the dialog is closed, so repeated taps send only one
     * request.
     */
    boolean isClick = true;
    /**
     * AES key that doCorpPay passes to AESUtils.encryptByAES together with the password.
     */
    private final static String KEY = "12345678901234567890123456789012";

    public CorpPayDialogFragment(){
    }
    
    @Override
    public void onClick(View v) {
    	if (isClick) {
    		isClick = false;
    		getValidityCode();
		}
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {        
        View view = getActivity().getLayoutInflater().inflate(R.layout.corp_pay_fragment,null);
        validityLayout = view.findViewById(R.id.validity_layout);
        payPasswd = (TextView)view.findViewById(R.id.pay_password_text);
        validityCode = (TextView)view.findViewById(R.id.validity_code);
        getCodeBtn = (PaperButton)view.findViewById(R.id.btn_get_code);
        getCodeBtn.setOnClickListener(this);
        validityCodeTip = (TextView)view.findViewById(R.id.tip);
        // Masks the middle of an 11-character number: 12345678901 becomes 1234****901, keeping the
        // first four and last three characters. Any other length leaves the tip text unchanged.
        if (!StringUtils.isEmpty(phoneNumber)&&phoneNumber.length()==11) {
			validityCodeTip.setText(String.format(getActivity().getString(R.string.get_validity_code_tip), phoneNumber.substring(0, 4)+"****"+phoneNumber.substring(8)));
		}
        userInfo = CacheManager.getInstance().getUserInfo(getActivity());
        // A value of 0 hides the code field and its tip. checkPayValue and doCorpPay ask for and
        // send a code only when the value is 1.
        if (userInfo.corpAccountSMSVerify == 0) {
			validityLayout.setVisibility(View.GONE);
			validityCodeTip.setVisibility(View.GONE);
		}
        
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.corp_pay);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.positiveColorRes(R.color.blue);
		builder.negativeColorRes(R.color.blue);
		builder.customView(view, false);
		// The buttons do not close the dialog themselves, so a failed check or failed payment
		// leaves it open for another try. Closing happens in onNegative or after a successful
		// payment.
		builder.autoDismiss(false);
        builder.callback(new MaterialDialog.ButtonCallback(){

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				dialog.dismiss();
				// Cancelling the timer mid-count also re-allows requests, because onFinish, which
				// normally resets isClick, will not run.
				if (countDownTimer!=null) {
					countDownTimer.cancel();
					isClick = true;
				}
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (checkPayValue())
				    doCorpPay(payPasswd.getText().toString(),validityCode.getText().toString(),null); 
			}
        	
        });
        
        return  builder.build();
    }
    
    @Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (countDownTimer!=null) {
			countDownTimer.cancel();
			isClick = true;
		}
	}
    
    /**
     * Returns true only when the password has at least 6 characters and, when SMS verification is
     * 1, the code has at least 4. Otherwise it sets an error on the first bad field and focuses
     * it; a 5-character password, for example, fails before the code is looked at.
     */
    private boolean checkPayValue(){
    	String passwd = payPasswd.getText().toString();
    	if (StringUtils.isEmpty(passwd)) {
			payPasswd.setError(getString(R.string.no_pay_password_tip));
			payPasswd.requestFocus();
		}else if (passwd.length()<6) {
			payPasswd.setError(getString(R.string.pay_password_length_tip));
			payPasswd.requestFocus();
		}else {
			if (userInfo.corpAccountSMSVerify == 1) {
				String code = validityCode.getText().toString();
				if (StringUtils.isEmpty(code)) {
					validityCode.setError(getString(R.string.no_validity_code_tip));
					validityCode.requestFocus();
				}else if (code.length()<4) {
					validityCode.setError(getString(R.string.validity_code_error_tip));
					validityCode.requestFocus();
				}else {
					return true;
				}
			}else {
				return true;
			}
		}
    	return false;
    }

    public void setPayString(String payString) {
		this.payString = payString;
	}
    
    public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
    
    private void doCorpPay(String password,String code,final MaterialDialog dialog){
    	ApplyCorpAccountRequest request = new ApplyCorpAccountRequest();
    	request.payString = payString;
    	// The password leaves the device only in AES-encrypted form.
    	request.password = AESUtils.encryptByAES(password,KEY);
    	if (userInfo.corpAccountSMSVerify == 1) {
			request.code = code;
		}
    	if (!isNoApproval) {
    		// Returns before the progress dialog is shown, so no request is sent without a chosen
    		// approver.
    		if (personModel.costId==0) {
    			ViewHelper.buildNoTitleTextDialog(getActivity(), "请选择审批人");
    			return;
    		}else {
    			request.costID = String.valueOf(personModel.costId);
    		}
		}else {
			request.costID = null;
		}
		// A non-cancelable progress dialog blocks input until one of the callbacks dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog();
		progressDialog.setInfo(getActivity().getString(R.string.pay_order_tip));
		progressDialog.setCancelable(false);
		progressDialog.show(getActivity().getFragmentManager(), "");
		UserBusinessHelper.doCorpPay(request, new ResponseCallback<ApplyCorpAccountResponse>() {
			
			@Override
			public void onSuccess(ApplyCorpAccountResponse response) {
				// The callback can arrive after the fragment is detached. Returning at that point
				// avoids using a missing activity or missing resources.
				if (!isAdded()) {
					return;
				}
				progressDialog.dismissAllowingStateLoss();
				ViewHelper.buildNoTitleTextDialog(getActivity(), getString(R.string.pay_succeed)).show();
				if (onPaySuccessListener != null) {
					onPaySuccessListener.onPaySuccess(true);
				}
				CorpPayDialogFragment.this.dismiss();
				if (dialog != null) {
					dialog.dismiss();
				}
				
			}
			
			@Override
			public void onFailure(int code, String errorMsg) {
				if (!isAdded()) {
					return;
				}
				progressDialog.dismissAllowingStateLoss();
				// Uses a generic failure message when the server sends none; the pay dialog stays
				// open for a retry.
				String info = StringUtils.isEmpty(errorMsg)?getString(R.string.pay_failed):errorMsg;
				ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog();
				errorInfoDialog.setErrorText(info);
				errorInfoDialog.show(getActivity().getFragmentManager(), "");
			}
		});
    }
    
    private void getValidityCode(){
    	GetPayActiveCodeRequest request = new GetPayActiveCodeRequest();
		// The request is sent empty; the server decides where the code goes.
		UserBusinessHelper.getPayActivityCode(request, new ResponseCallback<GetPayActiveCodeResponse>() {

			@Override
			public void onSuccess(GetPayActiveCodeResponse response) {
				if (!isAdded()) {
					return;
				}
				ViewHelper.buildNoTitleTextDialog(getActivity(), getString(R.string.validity_code_send_tip)).show();
				// Greys and disables the button and keeps isClick false until the countdown in
				// rushData finishes.
				getCodeBtn.setEnabled(false);
				getCodeBtn.setColor(getResources().getColor(R.color.normal_day));
				isClick = false;
				rushData();
			}
			
			@Override
			public void onFailure(int code, String errorMsg) {
				if (!isAdded()) {
					return;
				}
				String info = StringUtils.isEmpty(errorMsg)?getString(R.string.validity_code_send_failed):errorMsg;
				ViewHelper.buildNoTitleTextDialog(getActivity(), info).show();
				// A failed request re-allows the button at once, without a countdown.
				isClick = true;
			}
		});
    }
    
    /**
     * Called when corp pay is success
     * 
     */
    public interface OnPaySuccessListener {
    	void onPaySuccess();
    }
    
    /**
     * Sets the on pay success listener.
     * 
     * @param listener
     *            the listener
     */
    public void setOnPaySuccessListener(PayManager.OnPaySuccessListener listener) {
    	onPaySuccessListener = listener;
    }
    
    /**
     * Counts down 60 seconds in 1-second ticks and shows whole seconds left, so 45,500 ms shows
     * 45. When the count ends it restores the label, the blue color and the enabled state, and
     * sets isClick to true.
     */
    public void rushData() {
		getCodeBtn.setEnabled(false);
		countDownTimer = new CountDownTimer(60*1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setText(millisUntilFinished/1000+"秒后再试");
			}

			@Override
			public void onFinish() {
				isClick = true;
				getCodeBtn.setText("获取校验码");
				getCodeBtn.setColor(getResources().getColor(R.color.blue));
				getCodeBtn.setEnabled(true);
			}
		};
		
		countDownTimer.start();
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops the timer so its callbacks cannot touch the button or resources after destruction.
    	// The fragment is then handed to LeakCanary's RefWatcher, which checks that it gets
    	// garbage-collected.
    	if (countDownTimer != null) {
			countDownTimer.cancel();
		}
    	RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
