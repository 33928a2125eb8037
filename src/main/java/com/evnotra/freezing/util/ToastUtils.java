/*
 * Shows short toasts from a string resource or plain text using EfApplication.getInstance(), so
 * callers need no Activity.
 */
package com.evnotra.freezing.util;

import android.widget.Toast;

import com.evnotra.freezing.common.EfApplication;

public class ToastUtils {
	public static void showToast(int resId) {
		Toast.makeText(EfApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String msg) {
		Toast.makeText(EfApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
