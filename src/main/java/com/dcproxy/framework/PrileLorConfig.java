package com.dcproxy.framework;

/**
 * Describe:游戏配置常量
 */
public class PrileLorConfig {
    /**
     * 游戏ID，SDK启动时从游戏配置读取
     */
    public static String JYSL_GAMEID = "";
}
