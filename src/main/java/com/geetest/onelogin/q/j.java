/*
 * Per-task state shared between the caller, the request and its handlers. It holds the IDs, the
 * signature, flags, the scheduled request and the last operator config. Fields are volatile, so
 * writes made on the pool thread are seen on the main thread.
 */
package com.geetest.onelogin.q;

import java.util.concurrent.ScheduledFuture;

/**
 * 任务信息：标识、签名、状态、定时请求与运营商配置
 */
public class j {
    private volatile String processId;
    private volatile String traceId;
    private volatile String sign;
    private volatile boolean closed;
    private volatile boolean started;
    /**
     * Set through a(ScheduledFuture); it is cancelled by n() and by m.a's c.
     */
    private volatile ScheduledFuture<?> schedule;
    /**
     * Written by the pre_get_token request when it parses a reply.
     */
    private volatile b opConfig;

    public void d(String processId) {
        this.processId = processId;
    }

    public String f() {
        return processId;
    }

    public void a(String traceId) {
        this.traceId = traceId;
    }

    public String g() {
        return traceId;
    }

    public void e(String sign) {
        this.sign = sign;
    }

    public String h() {
        return sign;
    }

    public boolean o() {
        return closed;
    }

    /**
     * 关闭任务，停止定时请求
     */
    public void n() {
        // closed is set before the cancel, so a run already in progress can see the close through
        // o().
        closed = true;
        if (schedule != null) {
            // false lets an in-progress run finish rather than interrupting it.
            schedule.cancel(false);
        }
    }

    public boolean p() {
        return started;
    }

    public void c(boolean started) {
        this.started = started;
    }

    public void a(ScheduledFuture<?> schedule) {
        this.schedule = schedule;
    }

    public ScheduledFuture<?> q() {
        return schedule;
    }

    public void a(b opConfig) {
        this.opConfig = opConfig;
    }

    public b b() {
        return opConfig;
    }
}
