/*
 * Stand-in for the SMS pay SDK's result callback (the billing service is not rebuilt here).
 */
package com.vsofo.vpaysmszf;

public interface IPayResultCallback {

    void onPayResult(int code, String msg, String error);
}
