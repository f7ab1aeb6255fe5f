/*
 * Process-wide key/value game configuration, read from a properties stream and reached through a
 * lazily created singleton.
 */
package com.dcproxy.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Describe:游戏配置，SDK启动时从assets中的配置文件读取
 */
public class PlatformConfig {
    /**
     * assets中的配置文件名称
     */
    public static final String CONFIG_FILE = "PlatformConfig.properties";
    private static PlatformConfig sInstance;
    private final Properties mData = new Properties();

    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    /**
     * 读取配置，替换已有配置
     *
     * @param in 配置文件输入流
     */
    public void load(InputStream in) throws IOException {
        // Clearing first means a reload replaces the whole set, so keys missing from the new
        // stream do not survive.
        mData.clear();
        mData.load(in);
        // The stream is closed here, so the caller must not use it again.
        in.close();
    }

    public String getData(String key, String defValue) {
        // Returns defValue when the key is absent, which includes any time before the first load.
        return mData.getProperty(key, defValue);
    }
}
