/*
 * The pre_get_token request, built from the settings in f and the task info j. Its parsed reply is
 * also stored back into that same j.
 */
package com.geetest.onelogin.p.e;

import android.content.Context;

import com.geetest.onelogin.q.b;
import com.geetest.onelogin.q.f;
import com.geetest.onelogin.q.j;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pre_get_token请求，应答中的运营商配置写入任务信息
 */
public class c extends a<b> {
    private final j info;

    private c(Context context, j info) {
        super(context);
        this.info = info;
    }

    public static c a(Context context, j info) {
        return new c(context, info);
    }

    @Override
    public String b() {
        // The server address is read at call time, so f's URL must be set before the request runs.
        return f.p().c() + "/pre_get_token";
    }

    @Override
    public JSONObject c() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("app_id", f.p().d());
        body.put("pkg_name", a.getPackageName());
        // MD5 of the app's signing certificate, or an empty string when it is unavailable.
        body.put("app_sign", com.geetest.onelogin.f.f.b(a));
        body.put("process_id", info.f());
        body.put("trace_id", info.g());
        // process_id, trace_id and sign all come from info and must be set there before sending;
        // null values are left out of the body.
        body.put("sign", info.h());
        return body;
    }

    @Override
    public b a(JSONObject answer) {
        // Runs on the pool thread. Storing the config in info makes it visible to anything holding
        // the same j.
        b config = new b(answer);
        info.a(config);
        return config;
    }
}
