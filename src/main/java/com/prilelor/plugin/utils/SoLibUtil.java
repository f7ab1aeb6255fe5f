package com.prilelor.plugin.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Describe:释放插件apk中的so库
 */
public class SoLibUtil {
    /**
     * 把apk中本机ABI的lib/&lt;abi&gt;/*.so解压到指定目录
     *
     * @return 释放成功(或没有需要释放的so)返回true
     */
    public static boolean releaseSoFile(Context context, File apk, String dir) {
        File libDir = new File(dir);
        try (ZipFile zip = new ZipFile(apk)) {
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                boolean found = false;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // An entry lib/arm64-v8a/libgame.so with prefix lib/arm64-v8a/ is written as
                    // dir/libgame.so. A name with a further slash keeps it, so that subfolder must
                    // already exist or opening the file throws.
                    if (!entry.getName().startsWith(prefix) || !entry.getName().endsWith(".so")) {
                        continue;
                    }
                    // Only runs once a matching entry exists, so an apk without libraries leaves
                    // dir absent. The result of mkdirs is not checked; a failure shows up as an
                    // IOException on open.
                    libDir.mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(new File(libDir, entry.getName().substring(prefix.length())))) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    }
                    found = true;
                }
                if (found) {
                    return true;
                }
            }
            // Reached when no ABI had any library, which still counts as success.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
