/*
 * Holds one loaded plugin: its apk path, the class loader built for it and the Resources that read
 * it. It has no logic of its own, and each getter returns null until its setter has run.
 */
package com.prilelor.plugin.model;

import android.content.res.Resources;

/**
 * Describe:已加载的插件：路径、类加载器与资源
 */
public class Plugin {
    private String mPluginPath;
    private ClassLoader mClassLoader;
    private Resources mResources;

    public String getPluginPath() {
        return mPluginPath;
    }

    public void setPluginPath(String pluginPath) {
        mPluginPath = pluginPath;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    public Resources getResources() {
        return mResources;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }
}
