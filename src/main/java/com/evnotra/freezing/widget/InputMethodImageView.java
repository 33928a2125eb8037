/*
 * Reports, on every measure pass, the height size from the incoming spec to an optional listener;
 * zero sizes are skipped and nothing is reported while no listener is set.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图像视图，可获取键盘弹起位置
 */
public class InputMethodImageView extends ImageView {
    private InputMethodUIChangeListener mInputMethodUIChangeListener;

    public InputMethodImageView(Context context) {
        super(context);
    }

    public InputMethodImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputMethodUIChangeListener(InputMethodUIChangeListener inputMethodUIChangeListener) {
        mInputMethodUIChangeListener = inputMethodUIChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mInputMethodUIChangeListener != null) {
            // This is the height the parent offers, read whatever the spec mode is, not the view's
            // own measured height.
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (heightSize != 0) {
                mInputMethodUIChangeListener.onInputMethodUIChange(heightSize);
            }
        }
    }

    public interface InputMethodUIChangeListener {
        void onInputMethodUIChange(int newHeight);
    }
}
