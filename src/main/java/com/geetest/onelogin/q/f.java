/*
 * Process-wide SDK settings that hold the app ID and the server URL. The fields are volatile, so
 * values set on one thread are seen on request threads. Both stay null until set.
 */
package com.geetest.onelogin.q;

/**
 * SDK设置：产品ID与服务地址
 */
public class f {
    private static final f INSTANCE = new f();
    private volatile String appId;
    private volatile String serverUrl;

    public static f p() {
        return INSTANCE;
    }

    public void a(String appId) {
        this.appId = appId;
    }

    public String d() {
        return appId;
    }

    public void b(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String c() {
        return serverUrl;
    }
}
