/*
 * Reads the interval and whether an op_config object is present from a pre_get_token reply.
 */
package com.geetest.onelogin.q;

import org.json.JSONObject;

/**
 * pre_get_token应答中的运营商配置
 */
public class b {
    private final int interval;
    private final boolean finished;

    public b(JSONObject answer) {
        // optInt gives 0 when interval is missing or not numeric.
        interval = answer.optInt("interval");
        // Only the presence of op_config counts; its contents are not kept.
        finished = answer.optJSONObject("op_config") != null;
    }

    /**
     * @return 重新请求配置的间隔秒数，0为不重复
     */
    public int b() {
        return interval;
    }

    /**
     * @return 是否已拿到运营商配置
     */
    public boolean e() {
        return finished;
    }
}
