/*
 * A loading dialog showing a spinner layout and one line of text, which falls back to a default
 * string resource when the message is null or empty.
 */
package com.evnotra.freezing.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.evnotra.freezing.R;

/**
 * 加载中对话框：转圈加一行提示文字，网络请求期间显示
 */
public class LoadingDialog extends Dialog {
    /**
     * @param message 提示文字，为空时显示默认的“加载中...”
     */
    public LoadingDialog(Context context, String message) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.l_loading_dialog);
        TextView tvMessage = (TextView) findViewById(R.id.tv_loading_msg);
        tvMessage.setText(TextUtils.isEmpty(message) ? context.getString(R.string.loading_dialog_msg) : message);
        // Touches outside do not close it, but back still cancels it, since cancelable is left at
        // the Dialog default.
        setCanceledOnTouchOutside(false);
    }
}
