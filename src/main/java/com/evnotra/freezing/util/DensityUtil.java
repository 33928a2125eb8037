/*
 * Static helpers for pixel sizes: dp to px, the status bar height, the screen width and a view's
 * natural width.
 */
package com.evnotra.freezing.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 尺寸换算与测量工具
 */
public final class DensityUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive input to the nearest pixel: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 状态栏高度(px)，取系统资源，没有时为0
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when the dimension is missing, which the next line turns into a
        // height of 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 视图按内容测量出的宽度(px)，未布局的视图也可用
     */
    public static int getViewWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view take the width its content wants; this call overwrites the
        // view's previous measured size.
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
