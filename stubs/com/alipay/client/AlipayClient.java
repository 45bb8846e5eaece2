/*
 * Stand-in for the Alipay client app (the billing service is not rebuilt here): pay() takes the
 * order and answers at once. It answers unpaid (CANCELLED) unless a test's own call sets another
 * answer with setAnswer.
 */
package com.alipay.client;

import android.app.Activity;

public class AlipayClient {

    public static final int PAID = 9000;
    public static final int CANCELLED = 6001;

    private static int answer = CANCELLED;

    /** Test's own call: the answer that the following payments get. */
    public static void setAnswer(int code) {
        answer = code;
    }

    /** Pays the order; returns PAID or CANCELLED. */
    public static int pay(Activity activity, String orderInfo) {
        System.out.println("AlipayClient.pay " + orderInfo);
        return answer;
    }
}
