/*
 * Stand-in for the UnionPay payment SDK (the billing service is not rebuilt here):
 * startPayByJAR starts its PayActivity for a result whose extras carry "pay_result". The answer
 * is "fail" (unpaid) unless a test's own call sets another with setPayResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static String payResult = "fail";

    /** Test's own call: "success", "fail" or "cancel" for the following payments. */
    public static void setPayResult(String result) {
        payResult = result;
    }

    public static String getPayResult() {
        return payResult;
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
    }
}
