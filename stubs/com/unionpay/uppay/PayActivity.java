/*
 * Stand-in for the UnionPay payment screen (the billing service is not rebuilt here): it answers
 * the order in its intent at once with the result UPPayAssistEx holds, in the extra "pay_result".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("UnionPay PayActivity tn=" + getIntent().getStringExtra("tn"));
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.getPayResult());
        setResult(RESULT_OK, data);
        finish();
    }
}
