/*
 * Request that posts the app ID and package name to the reset_network path of a server address
 * given by the caller.
 */
package com.geetest.onelogin.p.e;

import android.content.Context;

import com.geetest.onelogin.q.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络路由切换后发送一次的请求
 */
public class d extends a<Void> {
    private final String tag;

    private d(Context context, String tag) {
        super(context);
        this.tag = tag;
    }

    /**
     * @param tag 服务地址
     */
    public static d a(Context context, String tag) {
        return new d(context, tag);
    }

    @Override
    public String b() {
        // tag is the base address, and /reset_network is appended to it.
        return tag + "/reset_network";
    }

    @Override
    public JSONObject c() throws JSONException {
        // The reply is not parsed, because a keeps the base class's null result.
        JSONObject body = new JSONObject();
        body.put("app_id", f.p().d());
        body.put("pkg_name", a.getPackageName());
        return body;
    }
}
