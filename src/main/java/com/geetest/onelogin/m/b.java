/*
 * Runs the GET_OP_CONFIG step of a task. On its first run it does one-time SDK setup, then stamps
 * the task info with a new trace id and signature and sends a pre-get-token request.
 * PreGetTokenCallback receives the answer and sets the node's inherited state. On status 200 it
 * posts a GET_OP_CONFIG/SUCCESS message through the task and may schedule RepeatRequest, which
 * re-enters d with repeating set. Other statuses are reported to the task with codes such as
 * -20200, -50100 and -50101.
 */
package com.geetest.onelogin.m;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.geetest.onelogin.q.f;
import com.geetest.onelogin.q.h;
import com.geetest.onelogin.q.j;
import com.geetest.onelogin.u.c0;
import com.geetest.onelogin.u.k;
import com.geetest.onelogin.u.m;
import com.geetest.onelogin.u.s;
import com.geetest.onelogin.u.x;
import com.geetest.onelogin.u.y;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class b extends a {
    /**
     * RepeatRequest sets this to true before each scheduled rerun, and nothing in this class sets
     * it back, so after the first rerun a successful response no longer posts the success message
     * again.
     */
    boolean repeating = false;

    public b() {
    }

    /**
     * Sends a Message with what = GET_OP_CONFIG and arg1 = SUCCESS through the object returned by
     * task.b(); the callback calls this only while repeating is false.
     */
    void c(h task) {
        Message message = Message.obtain();
        message.what = com.geetest.onelogin.q.d.GET_OP_CONFIG.value;
        message.arg1 = com.geetest.onelogin.q.e.SUCCESS.value;
        task.b().sendMessage(message);
    }

    /**
     * Reached from a(state, task) for EMPTY and FAILURE, and from RepeatRequest; the node is
     * marked RUNNING before any other step.
     */
    void d(final h task) {
        state = com.geetest.onelogin.q.e.RUNNING;
        k.d("GetOpConfigNode enter");
        e(task);
        y.a().b("PRE_GET_TOKEN:G");
        final j taskInfo = task.c();
        String appId = f.p().d();
        // check appid
        if (TextUtils.isEmpty(appId)) {
            // An empty appId ends the node as FAILURE without sending a message or calling any
            // task failure method, so nothing downstream is told.
            state = com.geetest.onelogin.q.e.FAILURE;
            k.d("appId is empty,not request op info");
            return;
        }
        // A fresh trace id is made and signed on every run, repeats included; the id is stored
        // through both taskInfo.d and taskInfo.a, and the signature through taskInfo.e, before the
        // request is built from taskInfo.
        String traceId = s.a();
        String sign = s.a(traceId);
        taskInfo.d(traceId);
        taskInfo.a(traceId);
        taskInfo.e(sign);
        a();

        // pre-get-token
        com.geetest.onelogin.p.e.c param = com.geetest.onelogin.p.e.c.a(task.a(), taskInfo);

        // All response handling, including state changes and failure reporting, happens in
        // PreGetTokenCallback, which keeps this node, taskInfo and task.
        com.geetest.onelogin.p.b.a().a(param, new PreGetTokenCallback(this, taskInfo, task));
    }

    /**
     * One-time setup guarded by the flag read through task.c().p(); c(true) sets that flag before
     * any work, so later runs for the same task info, repeats included, skip it.
     */
    private void e(final h task) {
        if (task.c().p()) {
            return;
        }
        task.c().c(true);
        com.geetest.onelogin.j.b.a(task.a());
        x.b().a(new Runnable() {
            @Override
            public void run() {
                com.geetest.onelogin.b.c.b();
                com.geetest.onelogin.i.a.a(task.a());
                com.geetest.onelogin.r.a.a();
            }
        });
        y.a().a(false);
        com.geetest.onelogin.u.d.a(1);
        com.geetest.onelogin.i.c.d(task.a());
        k.d("SDK 版本为: " + "2.8.6" + ", Android 版本为: " + Build.VERSION.RELEASE);
        // When j.b.c() is false the method logs a warning, whose text asks that the SDK be
        // initialized only in the main process, and returns before the last two setup calls.
        if (!com.geetest.onelogin.j.b.c()) {
            k.c("请尽量只在主进程初始化 OneLogin SDK");
            return;
        }
        com.geetest.onelogin.j.a.b().b((Application) task.a());
        m.c().a();
    }


    /**
     * Sends a config request built from the context and tag with a null callback, so its result is
     * not handled here.
     */
    private void b(String tag) {
        com.geetest.onelogin.p.e.d config = com.geetest.onelogin.p.e.d.a(com.geetest.onelogin.j.b.b(), tag);
        com.geetest.onelogin.p.b.a().a(config, null);
    }

    public void b(h task) {
        c(task);
    }

    /**
     * EMPTY and FAILURE both end in d (FAILURE through a(task)), SUCCESS only reposts the success
     * message through c, and RUNNING only logs.
     */
    public void a(com.geetest.onelogin.q.e state, h task) {
        if (state == com.geetest.onelogin.q.e.EMPTY) {
            d(task);
        } else if (state == com.geetest.onelogin.q.e.FAILURE) {
            a(task);
        } else if (state == com.geetest.onelogin.q.e.SUCCESS) {
            b(task);
        } else if (state == com.geetest.onelogin.q.e.RUNNING) {
            k.a("当前节点: " + com.geetest.onelogin.q.d.GET_OP_CONFIG + ", " + "前置节点 RUNNING: " + com.geetest.onelogin.q.d.GET_OP_CONFIG);
        }
    }

    /**
     * The reset runs at most once while the stored flag lasts: "reset" reads back as the default
     * "teser" until it is written, and it is written as "reset" before the reset work starts, so a
     * failure later in this block is not retried.
     */
    private void a() {
        String needReset = com.geetest.onelogin.config.b.a("reset", "teser");
        k.d("prepareNetwork tag :" + needReset);
        if (!TextUtils.equals(needReset, "teser")) {
            return;
        }

        boolean needResetNetwork = c0.a().a(com.geetest.onelogin.j.b.b());
        if (needResetNetwork) {
            k.d("needResetNetwork");
            com.geetest.onelogin.config.b.b("reset", "reset");
            c0.a().b(com.geetest.onelogin.j.b.b());
            b(f.p().c());
            c0.a().c(com.geetest.onelogin.j.b.b());
        }
    }

    /**
     * Only a JSON object with both status and error_msg is re-serialized; statuses 11100 and 11102
     * also log appId, package name and signing data and add a msg field. For example
     * {"status":11102,"error_msg":"e"} gains msg "The pkgName p and APP_ID a is not matched, the
     * pkgName is wrong". Non-JSON text is logged and returned unchanged, and so is JSON that lacks
     * either key.
     */
    String a(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("status") && json.has("error_msg")) {
                int status = json.getInt("status");
                String msg = json.getString("error_msg");
                Context context = com.geetest.onelogin.j.b.b();
                String appId = f.p().d();
                String packageName = context.getPackageName();
                String sign = com.geetest.onelogin.f.f.b(context);

                if (status == 11100) {
                    k.b(msg + "(APP_ID 用错了), 当前产品ID APP_ID:" + appId + ", 包名 pkgName:" + packageName + ", 包签名 Sign:" + sign);
                    json.put("msg", "The pkgName " + packageName + " and APP_ID " + appId + " is not matched, the APP_ID is wrong");
                } else if (status == 11102) {
                    k.b(msg + "(应用包名与管理后台配置的包名不一致), 当前产品ID APP_ID:" + appId + ", 包名 pkgName:" + packageName + ", 包签名 Sign:" + sign);
                    json.put("msg", "The pkgName " + packageName + " and APP_ID " + appId + " is not matched, the pkgName is wrong");
                }

                return json.toString();
            }


        } catch (Exception e) {
            k.b("checkAppId got exception:" + e.toString() + "\nresult:" + response);
        }
        return response;
    }

    public void a(h task) {
        d(task);
    }

    static class PreGetTokenCallback implements com.geetest.onelogin.p.c<com.geetest.onelogin.q.b> {
        final b node;
        final j taskInfo;
        final h task;

        PreGetTokenCallback(b node, j taskInfo, h task) {
            this.node = node;
            this.taskInfo = taskInfo;
            this.task = task;
        }

        @Override
        public void a(int status, String result, com.geetest.onelogin.q.b response) {
            // When taskInfo reports the request as closed, the response is dropped without
            // changing state or notifying the task, and the leave log is skipped.
            if (taskInfo.o()) {
                k.d("请求被关闭");
                return;
            }

            if (status == 200) {
                y.a().a("PRE_GET_TOKEN:G");
                com.geetest.onelogin.u.d.a("PreGetTokenTask onPostExecute configOpFinished = " + taskInfo.b().e());
                y.a().b("PRE_GET_TOKEN:O");
                node.state = com.geetest.onelogin.q.e.SUCCESS;
                // A positive code from taskInfo.b().b() is passed as both time arguments, in
                // seconds; zero or a negative value schedules nothing. The ScheduledFuture is kept
                // on taskInfo, and nothing in this class cancels it.
                int code = taskInfo.b().b();
                if (code > 0) {
                    node.c(taskInfo);
                    // 按间隔秒数定时重新请求配置
                    RepeatRequest registerTask = new RepeatRequest(this);
                    ScheduledFuture<?> future = x.b()
                            .a(registerTask, code, code, TimeUnit.SECONDS);
                    taskInfo.a(future);
                }
                if (!node.repeating) {
                    node.c(task);
                }
            } else if (status == -1) {
                node.state = com.geetest.onelogin.q.e.FAILURE;
                k.b("Current network is unavailable");
                task.d(taskInfo, "-20200", "Current network is unavailable");
            } else if (status == -2) {
                node.state = com.geetest.onelogin.q.e.FAILURE;
                task.d(taskInfo, "-50100", "Currently pre_get_token request error");
            } else if (status == -3) {
                node.state = com.geetest.onelogin.q.e.FAILURE;
                String desc = node.a(result);
                task.d(taskInfo, "-50101", desc);
            } else if (status == -4) {
                node.state = com.geetest.onelogin.q.e.FAILURE;
                task.b(taskInfo, "-50100", result);
            } else {
                node.state = com.geetest.onelogin.q.e.FAILURE;
                // Any other status is reported with the result parsed as JSON; text that does not
                // parse leaves jsonObject null, and null is still passed to task.a.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                task.a(taskInfo, "-50100", jsonObject, true);
            }
            k.d("GetOpConfigNode leave");
        }

        /**
         * The scheduled job sets repeating before it calls d again for the same task, so a
         * successful rerun skips posting the success message.
         */
        static class RepeatRequest implements Runnable {
            final PreGetTokenCallback callback;

            RepeatRequest(PreGetTokenCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.node.repeating = true;
                callback.node.d(callback.task);
            }

        }
    }
}
