/*
 * Looks up resource ids by name in this app's own package through getIdentifier, for the mipmap
 * and bool types.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

/**
 * 按名字查资源 id, 没有时为 0
 */
public class ResourcesUtil {
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * Pass the bare resource name; the type is fixed to bool here.
     */
    public static int getBooleanId(Context context, String name) {
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }
}
