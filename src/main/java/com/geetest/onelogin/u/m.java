/*
 * Logs a debug message marking main-process initialization as complete.
 */
package com.geetest.onelogin.u;

/**
 * 主进程初始化完成
 */
public class m {
    private static final m INSTANCE = new m();

    public static m c() {
        return INSTANCE;
    }

    /**
     * 在主进程初始化完成时输出日志
     */
    public void a() {
        k.d("OneLogin 主进程初始化完成");
    }
}
