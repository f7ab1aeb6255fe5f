/*
 * Base class for requests. Subclasses supply the address and the JSON body, and they can parse the
 * reply.
 */
package com.geetest.onelogin.p.e;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求：地址、请求体与应答解析
 */
public abstract class a<T> {
    public final Context a;

    protected a(Context context) {
        a = context;
    }

    public abstract String b();

    public abstract JSONObject c() throws JSONException;

    /**
     * By default the reply is ignored and null is returned.
     */
    public T a(JSONObject answer) {
        return null;
    }
}
