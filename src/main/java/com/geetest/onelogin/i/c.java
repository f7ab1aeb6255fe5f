/*
 * Warns in the SDK log when the INTERNET permission is not granted. It only logs, and it never
 * stops startup.
 */
package com.geetest.onelogin.i;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.geetest.onelogin.u.k;

/**
 * 启动时检查网络权限
 */
public class c {
    public static void d(Context context) {
        if (context.checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            k.c("缺少网络权限 android.permission.INTERNET");
        }
    }
}
