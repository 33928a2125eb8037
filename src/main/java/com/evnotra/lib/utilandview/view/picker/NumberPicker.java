/*
 * Extends the platform picker in two ways: setMaxValue can first drop the displayed labels, and
 * value-change listeners receive this subclass.
 */
package com.evnotra.lib.utilandview.view.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Description 滚轮选择器，在系统NumberPicker之上：
 * 监听回调给出本类，disableReuse后整体替换数据时不再沿用旧的显示文字
 */

public class NumberPicker extends android.widget.NumberPicker {

    /**
     * 是否沿用上一次设置的显示文字（数据只设一次的滚轮可以沿用）
     */
    private boolean reuse = true;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 数据会被整体替换的滚轮调用：改变范围前先丢掉旧的显示文字，
     * 否则新范围比旧文字多时会越界
     */
    public void disableReuse() {
        reuse = false;
    }

    @Override
    public void setMaxValue(int maxValue) {
        // Only setMaxValue drops the labels; setMinValue keeps them.
        if (!reuse) {
            super.setDisplayedValues(null);
        }
        super.setMaxValue(maxValue);
    }

    /**
     * An overload, not an override, since its parameter is this class's own interface; each call
     * wraps the listener anew.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // The framework's picker argument is replaced by this instance.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
