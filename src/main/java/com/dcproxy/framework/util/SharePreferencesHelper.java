/*
 * Lazily created singleton that reads one string from a named SharedPreferences file.
 */
package com.dcproxy.framework.util;

import android.content.Context;

/**
 * Describe:SharedPreferences读取
 */
public class SharePreferencesHelper {
    private static SharePreferencesHelper sInstance;

    public static synchronized SharePreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharePreferencesHelper();
        }
        return sInstance;
    }

    /**
     * 读取指定配置文件中的字符串
     */
    public String getCommonPreferences(Context context, int mode, String file, String key, String defValue) {
        // mode and file are passed straight through, so each call may open a different file.
        // defValue comes back when the key is absent.
        return context.getSharedPreferences(file, mode).getString(key, defValue);
    }
}
