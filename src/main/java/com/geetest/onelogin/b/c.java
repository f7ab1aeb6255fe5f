/*
 * Reads the reset key from the SDK's own preferences and discards the value. It needs the context
 * in j.b to be set first.
 */
package com.geetest.onelogin.b;

/**
 * 启动时在后台线程预读SDK配置文件
 */
public class c {
    public static void b() {
        com.geetest.onelogin.config.b.a("reset", null);
    }
}
