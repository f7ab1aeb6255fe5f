package com.geetest.onelogin.m;

import com.geetest.onelogin.q.h;
import com.geetest.onelogin.q.j;
import com.geetest.onelogin.u.k;
import com.geetest.onelogin.u.x;
import com.geetest.onelogin.u.y;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class b$a implements com.geetest.onelogin.p.c<com.geetest.onelogin.q.b> {
    final b node;
    final j task;
    final h context;

    b$a(b node, j taskInfo, h context) {
        this.node = node;
        task = taskInfo;
        this.context = context;
    }

    @Override
    public void a(int status, String result, com.geetest.onelogin.q.b response) {
        if (task.o()) {
            k.d("请求被关闭");
            return;
        }

        if (status == 200) {
            y.a().a("PRE_GET_TOKEN:G");
            com.geetest.onelogin.u.d.a("PreGetTokenTask onPostExecute configOpFinished = " + task.b().e());
            y.a().b("PRE_GET_TOKEN:O");
            node.a_4 = com.geetest.onelogin.q.e.SUCCESS;
            int code = task.b().b();
            if (code > 0) {
                node.c(task);
                // 按间隔秒数定时重新请求配置
                b$a$a registerTask = new b$a$a(this);
                ScheduledFuture<?> future = x.b()
                        .a(registerTask, code, code, TimeUnit.SECONDS);
                task.a(future);
            }
            if (!node.b_3) {
                node.c(context);
            }
        } else if (status == -1) {
            node.a_4 = com.geetest.onelogin.q.e.FAILURE;
            k.b("Current network is unavailable");
            context.d(task, "-20200", "Current network is unavailable");
        } else if (status == -2) {
            node.a_4 = com.geetest.onelogin.q.e.FAILURE;
            context.d(task, "-50100", "Currently pre_get_token request error");
        } else if (status == -3) {
            node.a_4 = com.geetest.onelogin.q.e.FAILURE;
            String desc = node.a(result);
            context.d(task, "-50101", desc);
        } else if (status == -4) {
            node.a_4 = com.geetest.onelogin.q.e.FAILURE;
            context.b(task, "-50100", result);
        } else {
            node.a_4 = com.geetest.onelogin.q.e.FAILURE;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.a(task, "-50100", jsonObject, true);
        }
        k.d("GetOpConfigNode leave");
    }
}
