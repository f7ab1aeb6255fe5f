/*
 * Static wrappers over Android Log. The one-argument forms log under the fixed tag DcSDK, and the
 * two-argument forms log under the caller's tag.
 */
package com.dcproxy.framework.util;

import android.util.Log;

/**
 * Describe:SDK日志
 */
public class DcLogUtil {
    private static final String TAG = "DcSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
