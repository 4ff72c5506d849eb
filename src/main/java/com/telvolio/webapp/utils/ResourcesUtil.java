/*
 * Thin wrappers over Resources.getIdentifier, one per resource type, all going through getId, so
 * an empty or null name returns 0 without a lookup.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resource ids looked up by name in the app's own package; 0 when there is no such resource.
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier also returns 0 for a name that does not exist, so callers test for 0 in
        // both cases.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getArrayStringId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }
}
