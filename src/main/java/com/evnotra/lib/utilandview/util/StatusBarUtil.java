/*
 * Sets the status bar color and switches its icons between dark and light across ROM families.
 * setColor resolves color resources against the activity theme and passes the ints to
 * setColorWithFallback, which then calls setDarkMode. It applies boltColor on ROMs detected by
 * RomUtil.isMiui or isFlyme and on API 23 and later, and fallbackColor on other older systems.
 * setDarkMode takes a ROM-specific reflection path or the standard decor flag. Both reflection
 * paths also finish with the standard flag, and their failures are logged rather than thrown.
 * Colors take effect only from API 21.
 */
package com.evnotra.lib.utilandview.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description 状态栏相关设置与处理工具类
 *
 */

public class StatusBarUtil {
    private static final String TAG = "StatusBarUtil";

    /**
     * 设置窗口的颜色，及状态栏的颜色和图标深色（对于6.0系统）
     *
     * @param activity      需要更改的页面
     * @param boltColor     需要根据系统不同设置的颜色
     * @param fallbackColor 如果不能设置颜色的系统，需要设置的颜色值
     * @param isDark        当使用boltColor时，是否要将图标设置成深色
     */
    public static void setColor(@NonNull Activity activity, int boltColor, int fallbackColor, boolean isDark) {
        //当前颜色
        int boltColorInt = ResourcesCompat.getColor(activity.getResources(), boltColor, activity.getTheme());
        //兼容色
        int fallbackColorInt = ResourcesCompat.getColor(activity.getResources(), fallbackColor, activity.getTheme());
        setColorWithFallback(activity, boltColorInt, fallbackColorInt, isDark);
    }

    /**
     * 设置窗口的颜色，及状态栏的颜色和图标
     *
     * @param activity      需要更改的页面
     * @param boltColor     需要根据系统不同设置的颜色
     * @param fallbackColor 如果不能设置颜色的系统，需要设置的颜色值
     * @param isDark        当使用boltColor时，是否要将图标设置成深色
     */
    public static void setColorWithFallback(@NonNull Activity activity, int boltColor, int fallbackColor, boolean isDark) {
        Window win = activity.getWindow();
        //用于存储状态栏的color值
        int colorValue = boltColor;

        // boltColor is used on these two ROMs at every API level, paired with the ROM-specific
        // icon flag that setDarkMode sets below.
        if (RomUtil.isMiui()) {
            setWindowColor(win, colorValue);
        } else if (RomUtil.isFlyme()) {
            setWindowColor(win, colorValue);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0以上可以直接设置时
                setWindowColor(win, colorValue);
            } else {
                //6.0以下不能直接设置图标为深色的时候，需要替换颜色
                colorValue = fallbackColor;
                setWindowColor(win, colorValue);
            }
        }

        // isDark is applied even when the fallback color was chosen; below API 23 on other ROMs it
        // then has no effect.
        setDarkMode(activity, isDark);
    }

    /**
     * 设置图标的深色模式
     *
     * @param activity 需要更改的页面
     * @param isDark   是否设置成深色
     */
    public static void setDarkMode(@NonNull Activity activity, boolean isDark) {
        Window win = activity.getWindow();
        if (RomUtil.isMiui()) {
            setMiuiDarkMode(win, isDark);
        } else if (RomUtil.isFlyme()) {
            setMeizuDarkMode(win, isDark);
        } else {
            setDecorDarkMode(win, isDark);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param window  页面窗口
     * @param colorId 窗口的颜色
     */
    private static void setWindowColor(@NonNull Window window, int colorId) {
        // Below API 21 nothing happens; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorId);
        }
    }

    /**
     * 设置图标深色，这里用的是Android 6.0提供的api
     *
     * @param window 页面的窗口绑定
     * @param isDark 是否设置成暗色模式
     */
    private static void setDecorDarkMode(@NonNull Window window, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                // setSystemUiVisibility replaces the whole flag set, so any other system UI flags
                // on the decor view are cleared in both branches.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * 设置魅族状态栏暗色模式
     *
     * @param window 页面的窗口绑定
     * @param isDark 是否设置成暗色模式
     */
    private static void setMeizuDarkMode(@Nullable Window window, boolean isDark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name on the framework LayoutParams; where they do
                // not exist getDeclaredField throws and only a log line results.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the dark-icon bit changes, e.g. with bit 4 and flags 5, clearing gives 1
                // and setting keeps 5.
                if (isDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The flag was changed on the params object, so it takes effect only once the
                // params are handed back to the window.
                window.setAttributes(lp);
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
            // Runs whether or not the reflection succeeded, so API 23 and later also get the
            // standard light-status-bar flag.
            setDecorDarkMode(window, isDark);
        }
    }

    /**
     * 设置MIUI暗色模式
     *
     * @param window 页面窗口
     * @param isDark 是否设置成暗色模式
     */
    private static void setMiuiDarkMode(@Nullable Window window, boolean isDark) {
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value comes from a class loaded by name, so on other ROMs Class.forName
                // throws and the catch only logs it.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The second argument acts as the mask: passing the flag as both value and mask
                // sets it, while 0 with the flag as mask clears it.
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
            // Applied after the reflection attempt as well, so the standard flag is set on API 23
            // and later even when the ROM call failed.
            setDecorDarkMode(window, isDark);
        }
    }
}
