/*
 * Null-tolerant view lookup: each overload finds a view by id under an activity, a view or a
 * dialog and returns null when that container is null. The findViewAndSetClick overloads also
 * attach a click listener, but only when a view was found. The return type is inferred at the call
 * site through an unchecked cast.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class ViewUtil {

    public static <T extends View> T findView(Activity activity, int viewId) {
        if (activity == null) {
            return null;
        }
        // A wrong T is not caught here; the ClassCastException appears where the caller assigns
        // the result.
        return (T) activity.findViewById(viewId);
    }

    public static <T extends View> T findView(View root, int viewId) {
        if (root == null) {
            return null;
        }
        return (T) root.findViewById(viewId);
    }

    public static <T extends View> T findView(Dialog dialog, int viewId) {
        if (dialog == null) {
            return null;
        }
        return (T) dialog.findViewById(viewId);
    }

    /**
     * An id that is not found returns null and skips the listener without throwing.
     */
    public static <T extends View> T findViewAndSetClick(View root, int viewId, View.OnClickListener clickListener) {
        T view = findView(root, viewId);
        setClickListener(view, clickListener);
        return view;
    }

    public static <T extends View> T findViewAndSetClick(Activity activity, int viewId, View.OnClickListener clickListener) {
        T view = findView(activity, viewId);
        setClickListener(view, clickListener);
        return view;
    }

    public static <T extends View> T findViewAndSetClick(Dialog dialog, int viewId, View.OnClickListener clickListener) {
        T view = findView(dialog, viewId);
        setClickListener(view, clickListener);
        return view;
    }

    public static void setClickListener(View view, View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }
}
