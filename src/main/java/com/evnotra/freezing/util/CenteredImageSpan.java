/*
 * Draws a drawable inline in text, centred vertically on the line, and sizes the line to fit the
 * drawable's height.
 */
package com.evnotra.freezing.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * When metrics are asked for, the drawable height is split around its middle, offset by a
     * quarter of the font height. A 40-pixel drawable with a 32-pixel font gives ascent -28 and
     * descent 12, which total 40. The width is the right edge of the bounds.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = fontHeight / 4;
            int halfDrHeight = drHeight / 2;
            int top = halfDrHeight - centerY;
            int bottom = halfDrHeight + centerY;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Centres the drawable between the line's top and bottom: top 0, bottom 60 and a 40-pixel
        // drawable give an offset of 10.
        int transY = bottom - top - b.getBounds().bottom;
        transY = transY / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
