/*
 * Collects device and app facts along with soft keyboard helpers. The app version and channel come
 * from the PackageManager, with failures turned into empty strings or 0. Model, manufacturer, OS
 * version and device id come from Build and Settings. The keyboard helpers hide the keyboard
 * through InputMethodManager, and they judge whether it is open by comparing the window's visible
 * frame with the root view's height.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备与应用信息、软键盘相关工具
 */
public final class KeyboardUtil {

    /**
     * 清单中渠道号的meta-data名
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * 应用版本名，如"2.2.2"，取不到时为空字符串
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a null versionName both yield "", so this method never returns
        // null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号，取不到时为0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package record; NameNotFoundException is logged and
            // turned into null, which both callers check.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 渠道号，读清单application下的meta-data，没有时为空字符串
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is required, because without it metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            if (info.metaData != null) {
                Object channel = info.metaData.get(CHANNEL_KEY);
                if (channel != null) {
                    // toString is used because a numeric meta-data value is stored as a number,
                    // not a String.
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 机型，如"vivo X9"
     */
    public static String getDeviceModel() {
        return TextSpanUtils.nullToEmpty(Build.MODEL);
    }

    /**
     * 厂商，如"vivo"、"Xiaomi"
     */
    public static String getManufacturer() {
        return TextSpanUtils.nullToEmpty(Build.MANUFACTURER);
    }

    /**
     * 系统版本，如"4.4.4"
     */
    public static String getOsVersion() {
        return TextSpanUtils.nullToEmpty(Build.VERSION.RELEASE);
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 设备标识(ANDROID_ID)，取不到时为空字符串
     */
    public static String getDeviceId(Context context) {
        return TextSpanUtils.nullToEmpty(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * 隐藏view所在窗口的软键盘
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏页面当前焦点所在窗口的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view supplies a token for the same window, so the hide
        // request still reaches it.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }

    /**
     * 软键盘是否弹出：页面可见区域比窗口矮四分之一以上时视为弹出；非页面的Context返回false
     */
    public static boolean isKeyboardShown(Context context) {
        // Only an Activity has a window to inspect; any other Context reports that no keyboard is
        // shown.
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView().getRootView();
        int height = root.getHeight();
        // The root height is 0 before the first layout, and the comparison below would mean
        // nothing then.
        if (height == 0) {
            return false;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The keyboard counts as open when more than a quarter of the root lies below the visible
        // frame: height 1920 with visible.bottom 1100 leaves 820 > 480, true; a bottom of 1800
        // leaves 120, false.
        return height - visible.bottom > height / 4;
    }

    /**
     * 弹出输入法时窗口是否会重新布局(4.0及以上系统)，是则页面自己按可见区域调整内容高度
     */
    public static boolean isInputMethodResizeEnabled() {
        // ICE_CREAM_SANDWICH is API level 14, so this is true on every device at that level or
        // newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
