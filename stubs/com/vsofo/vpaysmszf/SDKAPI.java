/*
 * Stand-in for the SMS pay SDK (the billing service is not rebuilt here): startPay answers at once
 * through the callback. The answer is 101 (payment failed, unpaid) unless a test's own call sets
 * another with setResult.
 */
package com.vsofo.vpaysmszf;

import android.app.Activity;

public class SDKAPI {

    private static int code = 101;
    private static String msg = "支付失败";

    /** Test's own call: the code and message that the following payments get. */
    public static void setResult(int resultCode, String message) {
        code = resultCode;
        msg = message;
    }

    public static void startPay(Activity activity, String spurl, String wzm,
            IPayResultCallback callback) {
        System.out.println("SDKAPI.startPay " + spurl);
        callback.onPayResult(code, msg, "");
    }
}
