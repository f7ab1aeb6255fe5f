/*
 * Holds the application context for the SDK's static helpers; it stays null until a(context) runs.
 */
package com.geetest.onelogin.j;

import android.app.Application;
import android.content.Context;

/**
 * 应用上下文
 */
public class b {
    private static volatile Context sContext;

    public static void a(Context context) {
        // Keeps the application context rather than the one passed in, so an activity is not
        // retained.
        sContext = context.getApplicationContext();
    }

    public static Context b() {
        return sContext;
    }

    /**
     * @return 是否为主进程
     */
    public static boolean c() {
        // Compares the package name with the process name. Application.getProcessName needs API
        // 28, and a(context) must have run first.
        return sContext.getPackageName().equals(Application.getProcessName());
    }
}
