/*
 * Class loader for a plugin apk that turns the usual parent-first order around. Names under a host
 * package prefix always go to the parent, and this loader never defines them. Any other class is
 * taken from this loader's cache, then from the dex path, and only then from the parent.
 */
package com.prilelor.plugin.utils;

import dalvik.system.DexClassLoader;

/**
 * Describe:插件类加载器，宿主包下的类由宿主加载，其余类优先从插件apk加载
 */
public class ApkClassLoader extends DexClassLoader {
    private final String[] mHostPackages;

    public ApkClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath,
                          ClassLoader parent, String[] hostPackages) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        mHostPackages = hostPackages;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String hostPackage : mHostPackages) {
            // The added dot stops a prefix such as com.a from matching com.ab. hostPackages must
            // not be null.
            if (name.startsWith(hostPackage + ".")) {
                return getParent().loadClass(name);
            }
        }
        // A class this loader already defined is reused, because defining the same name twice in
        // one loader fails.
        Class<?> clazz = findLoadedClass(name);
        if (clazz == null) {
            try {
                clazz = findClass(name);
            } catch (ClassNotFoundException e) {
                clazz = getParent().loadClass(name);
            }
        }
        return clazz;
    }
}
