/*
 * Debug logging gated by a volatile level. The default of 0 keeps it silent until a(int) sets a
 * positive level.
 */
package com.geetest.onelogin.u;

import android.util.Log;

/**
 * SDK调试日志，级别大于0时输出
 */
public class d {
    private static volatile int level;

    public static void a(int level) {
        d.level = level;
    }

    public static void a(String msg) {
        if (level > 0) {
            Log.d("OneLoginDebug", msg);
        }
    }
}
