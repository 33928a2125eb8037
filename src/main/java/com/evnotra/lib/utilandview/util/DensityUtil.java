package com.evnotra.lib.utilandview.util;

import com.evnotra.lib.utilandview.ContextProvider;

/**
 * @description 像素转换工具类
 */

public final class DensityUtil {

    private static final String TAG = "DensityUtil";

    /**
     * Value of dp to value of px.
     *
     * @param dpValue The value of dp.
     * @return value of px
     */
    public static int dpToPx(float dpValue) {
        // Requires ContextProvider.context to be set before the first call.
        final float scale = ContextProvider.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest instead of
        // truncating. For example, 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
