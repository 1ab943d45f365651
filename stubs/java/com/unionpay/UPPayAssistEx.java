package com.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the UnionPay payment control, which no registry serves. The real control shows its
 * own payment screen and reports "success", "fail" or "cancel" as pay_result; here no payment
 * can be made, so startPay reports "cancel" to the listener on the main thread. Only a test may
 * set another answer, with setPayResult.
 */
public class UPPayAssistEx {
    private static String sPayResult = "cancel";

    public interface OnPayResultListener {
        void onPayResult(String payResult);
    }

    /** For tests: the pay_result that startPay reports from now on ("success" paid). */
    public static void setPayResult(String payResult) {
        sPayResult = payResult;
    }

    /** Pays the transaction tn; mode "00" is the production environment. */
    public static void startPay(Activity activity, String tn, String mode, final OnPayResultListener listener) {
        final String result = sPayResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(result);
            }
        });
    }
}
