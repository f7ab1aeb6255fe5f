/*
 * Builds a single Resources over a new AssetManager that holds both the host apk and the plugin
 * apk. Ids from either apk then resolve through one object, which uses the host's display metrics
 * and configuration.
 */
package com.prilelor.plugin.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Describe:同时包含插件apk与宿主apk的资源
 */
public class SuperHostResources {
    private final Resources mResources;

    public SuperHostResources(Context context, String apkPath) throws Exception {
        // The AssetManager constructor and addAssetPath are reached by reflection, so any failure
        // comes out of this constructor as an exception.
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, context.getApplicationInfo().sourceDir);
        // 插件在后，同ID资源以插件为准
        addAssetPath.invoke(assetManager, apkPath);
        Resources host = context.getResources();
        mResources = new Resources(assetManager, host.getDisplayMetrics(), host.getConfiguration());
    }

    public Resources get() {
        return mResources;
    }
}
