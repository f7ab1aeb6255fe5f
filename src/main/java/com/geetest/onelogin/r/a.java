/*
 * Writes the current time in epoch milliseconds to the SDK debug log, which shows it only when the
 * level is above 0.
 */
package com.geetest.onelogin.r;

import com.geetest.onelogin.u.d;

/**
 * 启动时记录初始化时间
 */
public class a {
    public static void a() {
        d.a("OneLogin init at " + System.currentTimeMillis());
    }
}
