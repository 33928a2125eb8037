/*
 * Detects MIUI by a system property read through reflection, and Flyme by the build's display
 * string.
 */
package com.evnotra.lib.utilandview.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Description 判断手机系统（MIUI、Flyme）的工具类
 */

public class RomUtil {

    /**
     * MIUI系统会带有ro.miui.ui.version.name属性
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Flyme系统的版本显示名中带有flyme
     */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // failure returns null, which isMiui treats as not MIUI.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
