/*
 * Resources built on the plugin's AssetManager, display metrics and configuration. When a text
 * lookup throws or an identifier comes back 0, it asks the host context's own Resources instead.
 * Only these two lookups have that fallback.
 */
package com.prilelor.plugin.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * Describe:插件资源，找不到时使用宿主自己的资源
 */
public class MixResources extends Resources {
    private final Resources mHostResources;

    /**
     * apkPath is never read, so superResources must already point at the plugin's assets.
     */
    public MixResources(Resources superResources, Context context, String apkPath) {
        super(superResources.getAssets(), superResources.getDisplayMetrics(), superResources.getConfiguration());
        mHostResources = context.getResources();
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            return mHostResources.getText(id);
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        // getIdentifier signals no match with 0, so 0 is the cue to ask the host. A miss in the
        // host still returns 0.
        return id != 0 ? id : mHostResources.getIdentifier(name, defType, defPackage);
    }
}
