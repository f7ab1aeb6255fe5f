/*
 * Measures the elapsed time of named steps with the monotonic clock and logs each duration.
 */
package com.geetest.onelogin.u;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录各步骤开始时间并输出耗时
 */
public class y {
    private static final y INSTANCE = new y();
    private final Map<String, Long> marks = new ConcurrentHashMap<String, Long>();

    public static y a() {
        return INSTANCE;
    }

    /**
     * 步骤开始
     */
    public void b(String step) {
        // elapsedRealtime is unaffected by wall-clock changes. Marking the same step again
        // restarts it.
        marks.put(step, SystemClock.elapsedRealtime());
    }

    /**
     * 输出步骤耗时
     */
    public void a(String step) {
        // Steps that were never marked are skipped silently. A mark stays in place, so repeated
        // calls measure from the same start. Example: a mark at 1000 ms and a call at 1250 ms log
        // 250ms.
        Long start = marks.get(step);
        if (start != null) {
            k.d(step + " 耗时: " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    /**
     * @param keep false时清除已记录的步骤
     */
    public void a(boolean keep) {
        // true keeps every mark. No method clears a single step.
        if (!keep) {
            marks.clear();
        }
    }
}
