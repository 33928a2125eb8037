/*
 * A static, unsynchronized field that stays null until something assigns it.
 */
package com.evnotra.lib.utilandview;

import android.content.Context;

/**
 * Description 库内取得全局Context的入口，应用启动时设置
 */

public class ContextProvider {
    public static Context context;
}
