/*
 * Wraps dialog and toast handling. Loading dialogs are built by createLoadingDialog, which
 * getLoadingDialog simply calls, and are shown through showDialog. showDialog skips null dialogs,
 * dialogs already on screen and finishing Activities. dismissDialog and dismissLoadingDialog close
 * a dialog only if it is showing. The other showDialog overloads build a one-button alert, and
 * showMessage and showToast show a short toast.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.evnotra.freezing.widget.LoadingDialog;

/**
 * 对话框工具：加载框的创建、显示、关闭，提示框和Toast
 */
public final class DialogUtil {

    /**
     * 创建加载框(不显示)
     *
     * @param message 提示文字，为空时显示默认文字
     */
    public static LoadingDialog createLoadingDialog(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    public static LoadingDialog getLoadingDialog(Context context, String message) {
        return createLoadingDialog(context, message);
    }

    /**
     * 创建并显示加载框
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        LoadingDialog dialog = createLoadingDialog(context, message);
        showDialog(dialog);
        return dialog;
    }

    /**
     * 显示对话框，可传null；所属页面已关闭时不显示
     */
    public static void showDialog(Dialog dialog) {
        // Returning when the dialog is already showing stops a repeated call from calling show() a
        // second time.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Showing a window for an Activity that is finishing can fail, so the dialog is silently
        // skipped instead.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * 关闭对话框，可传null
     */
    public static void dismissDialog(Dialog dialog) {
        // A null or already hidden dialog is ignored, so this can be called from every exit path
        // of a request.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoadingDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    /**
     * 显示带“确定”按钮的提示框
     */
    public static void showDialog(Context context, String message) {
        // Same finishing check as above; a non-Activity Context skips the check and always shows
        // the alert.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The positive button has a null listener, so tapping it only closes the alert.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showDialog(Context context, int messageRes) {
        showDialog(context, context.getString(messageRes));
    }

    /**
     * 以Toast显示一条字符串资源
     */
    public static void showMessage(Context context, int messageRes) {
        showToast(context, context.getString(messageRes));
    }

    public static void showToast(Context context, String message) {
        // Every toast uses LENGTH_SHORT; this class has no long variant.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
