/*
 * Static logging under one fixed tag, with one method for each priority from debug to error.
 */
package com.geetest.onelogin.u;

import android.util.Log;

/**
 * SDK日志
 */
public class k {
    private static final String TAG = "OneLogin";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void b(String msg) {
        Log.e(TAG, msg);
    }

    public static void c(String msg) {
        Log.w(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
