/*
 * Looks up a style resource ID by name in the app's own package. getIdentifier returns 0 when no
 * style of that name exists.
 */
package com.dcproxy.framework.util;

import android.content.Context;

/**
 * Describe:按名称查找资源
 */
public class ResourcesUtil {
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
