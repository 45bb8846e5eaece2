/*
 * Hands out one logger per class-name key and caches it in a static Hashtable, so repeated
 * getInstance calls with the same key share one instance and its isDebug flag. Each log method
 * writes under one fixed tag, with the calling thread's name and the key in front of the message,
 * and only while isDebug is true.
 */
package com.renvarex.platform.common;

import android.util.Log;

import java.util.Hashtable;

public class LogUtils {

    private static Hashtable<String, LogUtils> mLog = new Hashtable<String, LogUtils>();

    public boolean isDebug = true;
    private String mClassName;

    private LogUtils(String cn) {
        this.mClassName = cn;
    }

    /**
     * Creates and stores the logger on the first request for a key; later requests return that
     * same object, so turning isDebug off for one caller turns it off for every caller using that
     * key.
     */
    public static LogUtils getInstance(String cn) {
        LogUtils logUtils = mLog.get(cn);

        if (logUtils == null) {
            logUtils = new LogUtils(cn);
            mLog.put(cn, logUtils);
        }

        return logUtils;
    }

    public void logV(String msg) {
        if (this.isDebug) {
            Log.v("[DkPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.mClassName + ":] " + msg);
        }
    }

    public void logD(String msg) {
        if (this.isDebug) {
            Log.d("[DkPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.mClassName + ":] " + msg);
        }
    }

    public void logE(String msg) {
        if (this.isDebug) {
            Log.e("[DkPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.mClassName + ":] " + msg);
        }
    }

}
