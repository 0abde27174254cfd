/*
 * Looks up the integer id of a named resource in the application's own package, one method for
 * each resource type. Each method passes the name and the type string to Resources.getIdentifier.
 * getIdentifier returns 0 when no resource of that name and type exists, so callers must treat 0
 * as not found.
 */
package com.tellano.utils;

import android.content.Context;

public class ResourcesUtil {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ResourcesUtil";

    public static int getAnimId(Context context, String name) {
        // The name is the bare resource name; the type comes from the second argument.
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
