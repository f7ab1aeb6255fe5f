/*
 * Reads and writes strings in the private onelogin_config preferences file, using the application
 * context held by j.b.
 */
package com.geetest.onelogin.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的配置存储
 */
public class b {
    /**
     * j.b.a must have run before this, and writes use apply, so they complete asynchronously.
     */
    private static SharedPreferences c() {
        return com.geetest.onelogin.j.b.b().getSharedPreferences("onelogin_config", Context.MODE_PRIVATE);
    }

    public static String a(String key, String defValue) {
        return c().getString(key, defValue);
    }

    public static void b(String key, String value) {
        c().edit().putString(key, value).apply();
    }
}
