package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. No Alipay payment can be made
 * here, so pay() answers as the SDK does when the user leaves the cashier: resultStatus 6001,
 * cancelled. Only a test may set another answer, with setResultStatus.
 */
public class PayTask {
    private static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus that pay() answers from now on ("9000" paid). */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    /** Pays the order described by orderInfo; blocks, so it is called off the main thread. */
    public String pay(String orderInfo) {
        return "resultStatus={" + sResultStatus + "};memo={};result={}";
    }
}
