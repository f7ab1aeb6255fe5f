/*
 * Process-wide single-thread scheduler shared by all SDK background work.
 */
package com.geetest.onelogin.u;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * SDK线程池，任务按提交顺序执行
 */
public class x {
    private static final x INSTANCE = new x();
    /**
     * With only one thread, a slow task delays every later one, and runs of a periodic task never
     * overlap.
     */
    private final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();

    public static x b() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        pool.execute(runnable);
    }

    public ScheduledFuture<?> a(Runnable runnable, long delay, long period, TimeUnit unit) {
        // At a fixed rate, a run that takes longer than period makes the next start late rather
        // than concurrent. A thrown exception cancels all later runs.
        return pool.scheduleAtFixedRate(runnable, delay, period, unit);
    }
}
