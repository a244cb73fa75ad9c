/*
 * Resolves resource ids by name at runtime in the host app's package, so callers refer to layouts,
 * strings, styles, ids and animations by name; the view lookups combine the id lookup with
 * findViewById.
 */
package com.kwai.opensdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Resource lookups by name through getIdentifier in the app's own package.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier answers 0 for an unknown name, and the int getters pass that 0 on
        // unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static View findViewByName(Activity activity, String name) {
        return activity.findViewById(getId(activity, name));
    }

    public static View findView(Context context, Window window, String name) {
        return window.findViewById(getId(context, name));
    }
}
