/*
 * Drives the payment of an order. checkOrderCanPayWithPayString asks the server whether the order
 * can be paid and whether corporate pay is allowed, and it remembers the pay string when the
 * request succeeds. The caller then picks doCorpPay, doUnionPay or doALiPay, and each of these
 * ends in notifyPaid, which passes the outcome to every listener added through
 * addOnPaySuccessListener. Corporate pay first asks whether a pay password exists and shows the
 * set-password dialog before the pay dialog when there is none. Alipay runs its blocking pay call
 * on a worker thread and posts the outcome back to the main thread.
 */
package com.selbevia.android.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CheckOrderCanPayRequest;
import com.selbevia.android.business.account.CheckOrderCanPayResponse;
import com.selbevia.android.business.account.GetCorpPayInfoRequest;
import com.selbevia.android.business.account.GetCorpPayInfoResponse;
import com.selbevia.android.common.fragment.CorpPayDialogFragment;
import com.selbevia.android.common.fragment.SetPayPasswordFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays an order: asks the server whether it can be paid, then pays it from the corporate account
 * (the pay password is set first when there is none), with UnionPay or with Alipay, and tells the
 * listeners whether it was paid.
 */
public class PayManager {
    private static final String UNION_PAY_MODE = "00";
    private static final String ALIPAY_PAID = "resultStatus={9000}";

    private Activity mActivity;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private List<OnPaySuccessListener> mOnPaySuccessListeners = new ArrayList<OnPaySuccessListener>();
    /**
     * Pay string of the last successful check, null until a check succeeds. The no-argument
     * doALiPay uses it.
     */
    private String mPayString;

    public interface OnPaySuccessListener {
        void onPaySuccess(Boolean isSuccess);
    }

    public interface OnCheckCanPayDoneListener {
        void onCheckCanPayDone(boolean canPay, boolean canUseCorpPay, String errorMsg);
    }

    /**
     * @param businessType 0 flight, 1 hotel, 2 train, -1 taxi; the payString alone tells the
     *                     server which order it is, so it is not sent
     */
    public PayManager(Activity activity, int businessType) {
        mActivity = activity;
    }

    public void addOnPaySuccessListener(OnPaySuccessListener listener) {
        mOnPaySuccessListeners.add(listener);
    }

    public void checkOrderCanPayWithPayString(final String payString, final OnCheckCanPayDoneListener listener) {
        CheckOrderCanPayRequest request = new CheckOrderCanPayRequest();
        request.payString = payString;
        UserBusinessHelper.checkOrderCanPay(request, new ResponseCallback<CheckOrderCanPayResponse>() {
            @Override
            public void onSuccess(CheckOrderCanPayResponse response) {
                // Stored on every successful response, whatever canPay says.
                mPayString = payString;
                // errorMsg is null when the order can be paid. Otherwise it is the server's
                // message, or the default text when that message is empty.
                listener.onCheckCanPayDone(response.canPay, response.canUseCorpPay,
                        response.canPay ? null : orDefault(response.message, R.string.pay_check_failed));
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed request reports the order as neither payable nor open to corporate pay.
                listener.onCheckCanPayDone(false, false, orDefault(errorMsg, R.string.pay_check_failed));
            }
        });
    }

    /**
     * An empty message yields the string resource defaultRes; any other message is returned as it
     * is.
     */
    private String orDefault(String message, int defaultRes) {
        return StringUtils.isEmpty(message) ? mActivity.getString(defaultRes) : message;
    }

    public void doCorpPay(final String payString) {
        UserBusinessHelper.getCorpPayInfp(new GetCorpPayInfoRequest(), new ResponseCallback<GetCorpPayInfoResponse>() {
            @Override
            public void onSuccess(GetCorpPayInfoResponse response) {
                // With a pay password, the dialog gets the cached user's mobile. Without one, the
                // number comes from the set-password dialog once the password has been set.
                if (response.hasPayPassword) {
                    showCorpPayDialog(payString, CacheManager.getInstance().getUserInfo(mActivity).mobile);
                } else {
                    final SetPayPasswordFragment setPayPasswordFragment = new SetPayPasswordFragment();
                    setPayPasswordFragment.setOnPayPasswdSetedListener(new SetPayPasswordFragment.OnPayPasswdSetedListener() {
                        @Override
                        public void onPayPasswdSeted() {
                            showCorpPayDialog(payString, setPayPasswordFragment.getPhoneNumber());
                        }
                    });
                    setPayPasswordFragment.show(mActivity.getFragmentManager(), "set_pay_password");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Failure to fetch corporate pay info shows the error text, or a default text, and
                // opens no pay dialog.
                ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog();
                errorInfoDialog.setErrorText(orDefault(errorMsg, R.string.get_corp_pay_info_failed));
                errorInfoDialog.show(mActivity.getFragmentManager(), "");
            }
        });
    }

    private void showCorpPayDialog(String payString, String phoneNumber) {
        CorpPayDialogFragment corpPayDialogFragment = new CorpPayDialogFragment();
        corpPayDialogFragment.setPayString(payString);
        corpPayDialogFragment.setPhoneNumber(phoneNumber);
        // The corporate pay dialog's outcome is passed on to every listener of this manager.
        corpPayDialogFragment.setOnPaySuccessListener(new OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                notifyPaid(isSuccess);
            }
        });
        corpPayDialogFragment.show(mActivity.getFragmentManager(), "corp_pay");
    }

    public void doUnionPay(String paySerialId) {
        UPPayAssistEx.startPay(mActivity, paySerialId, UNION_PAY_MODE, new UPPayAssistEx.OnPayResultListener() {
            @Override
            public void onPayResult(String payResult) {
                // Only a result equal to "success", ignoring case, counts as paid; any other
                // result reports false.
                notifyPaid("success".equalsIgnoreCase(payResult));
            }
        });
    }

    /**
     * Pays with Alipay the order that this manager last checked.
     */
    public void doALiPay() {
        doALiPay(mPayString);
    }

    /**
     * Pays with Alipay the order that alipayInfo describes.
     */
    public void doALiPay(final String alipayInfo) {
        // The Handler is bound to the main looper before the thread starts, so the listeners run
        // on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until Alipay returns, which is why it runs on a separate
                // thread.
                final String result = new PayTask(mActivity).pay(alipayInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Paid only when the result starts with the ALIPAY_PAID prefix; a null
                        // result counts as not paid.
                        notifyPaid(result != null && result.startsWith(ALIPAY_PAID));
                    }
                });
            }
        }).start();
    }

    private void notifyPaid(boolean isSuccess) {
        for (OnPaySuccessListener listener : mOnPaySuccessListeners) {
            listener.onPaySuccess(isSuccess);
        }
    }
}
