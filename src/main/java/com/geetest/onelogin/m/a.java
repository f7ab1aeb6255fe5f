/*
 * Base class for flow nodes. It keeps a volatile state that starts at EMPTY and can cancel a
 * task's scheduled request.
 */
package com.geetest.onelogin.m;

import com.geetest.onelogin.q.e;
import com.geetest.onelogin.q.j;

import java.util.concurrent.ScheduledFuture;

/**
 * 流程节点基类：节点状态与定时任务
 */
public abstract class a {
    public volatile e state = e.EMPTY;

    /**
     * 取消任务正在运行的定时请求
     */
    void c(j taskInfo) {
        ScheduledFuture<?> future = taskInfo.q();
        if (future != null) {
            // false lets a run already in progress finish; only later runs are stopped.
            future.cancel(false);
        }
    }
}
