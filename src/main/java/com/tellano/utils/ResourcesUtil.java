package com.tellano.utils;

import android.content.Context;

/**
 * Looks up resources by name in the app's own package at run time; getIdentifier returns 0 when
 * the name is not found.
 */
public class ResourcesUtil {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ResourcesUtil";

    public static int getAnimId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "anim", context.getPackageName());
        return rc;
    }

    public static int getDimenId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "dimen", context.getPackageName());
        return rc;
    }

    public static int getDrawableId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        return rc;
    }

    public static int getId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "id", context.getPackageName());
        return rc;
    }

    public static int getLayoutId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "layout", context.getPackageName());
        return rc;
    }

    public static int getStringId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "string", context.getPackageName());
        return rc;
    }

    public static int getStyleId(Context context, String id) {
        int rc = context.getResources().getIdentifier(id, "style", context.getPackageName());
        return rc;
    }
}
