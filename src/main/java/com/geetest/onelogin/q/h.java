/*
 * Groups what a running node needs: the application context, the Handler that receives results,
 * and the task info j. Every report method funnels into the private a. That method builds a JSON
 * result and always sends it as a FAILURE message for GET_OP_CONFIG.
 */
package com.geetest.onelogin.q;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节点运行所在的任务：上下文、接收结果的Handler与任务信息
 */
public class h {
    private final Context context;
    private final Handler handler;
    private final j info;

    public h(Context context, Handler handler, j info) {
        // Keeps the application context, so passing an activity does not retain it.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.info = info;
    }

    public Context a() {
        return context;
    }

    public Handler b() {
        return handler;
    }

    public j c() {
        return info;
    }

    public void d(j taskInfo, String code, String msg) {
        a(taskInfo, code, msg, null);
    }

    public void b(j taskInfo, String code, String msg) {
        d(taskInfo, code, msg);
    }

    /**
     * @param metadata 是否附上服务端应答
     */
    public void a(j taskInfo, String code, JSONObject json, boolean metadata) {
        // msg is the reply's own msg field; without one it is the whole JSON text, and it is an
        // empty string when json is null. Example: {"msg":"bad sign"} gives msg bad sign. The JSON
        // is attached only when metadata is true.
        a(taskInfo, code, json == null ? "" : json.optString("msg", json.toString()), metadata ? json : null);
    }

    /**
     * 向Handler报告(GET_OP_CONFIG, FAILURE)
     */
    private void a(j taskInfo, String code, String msg, JSONObject metadata) {
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", code);
            result.put("msg", msg);
            result.put("process_id", taskInfo.f());
            result.put("trace_id", taskInfo.g());
            // Putting a null value removes the key, so a null metadata, process_id or trace_id is
            // left out of the result.
            result.put("metadata", metadata);
        } catch (JSONException ignored) {
        }
        Message message = Message.obtain();
        // The receiver sees what 1 and arg1 3; ExampleActivity prints FAILURE followed by this
        // JSON.
        message.what = d.GET_OP_CONFIG.value;
        message.arg1 = e.FAILURE.value;
        message.obj = result;
        // Queued on the Handler's looper, so the result is handled on that thread, not the
        // caller's.
        handler.sendMessage(message);
    }
}
