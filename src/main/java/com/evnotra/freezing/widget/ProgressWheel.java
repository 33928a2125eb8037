/*
 * Draws a faint full ring with a 90-degree arc on top, and spins the arc by scheduling its own
 * redraw from onDraw about every 16ms while the view is shown. onSizeChanged computes the square
 * bounds once per size change, so onDraw only has to draw.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载进度条：一段圆弧不停旋转，只在显示时重绘
 */
public class ProgressWheel extends View {
    private static final int BAR_LENGTH = 90; //圆弧的角度
    private static final int SPIN_SPEED = 6; //每帧转过的角度

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33FF6F91);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#FF6F91"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float stroke = barPaint.getStrokeWidth();
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // The largest square inside the padding is centred and inset by one stroke width. With
        // w=100, h=60, no padding and a 6px stroke, size is 60 and the bounds run from 26,6 to
        // 74,54.
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke;
        circleBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // Starting at progress - 90 puts the arc at 12 o'clock when progress is 0, since angle 0
        // is at 3 o'clock and angles run clockwise.
        canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
        // Redraws are scheduled only while the view is shown, so hiding it stops the loop; the
        // next draw after it is shown again restarts it.
        if (isShown()) {
            // Moving 6 degrees per frame makes a full turn every 60 frames, roughly one second at
            // 16ms each.
            progress = (progress + SPIN_SPEED) % 360;
            postInvalidateDelayed(16);
        }
    }
}
