/*
 * Makes the measured height equal the measured width times RATIO, so with 1.0 every cell is square
 * whatever the image's own size.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高比显示的图片，高度 = 宽度 * 比例（默认正方形，用于九宫格缩略图）
 */
public class RatioImageView extends ImageView {
    private static final float RATIO = 1.0f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A 240-pixel-wide cell gets 240 pixels of height.
        setMeasuredDimension(width, (int) (width * RATIO));
    }
}
