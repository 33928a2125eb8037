/*
 * Bitmap helpers: scaling to an exact size, decoding a file without letting an out-of-memory error
 * escape, and cropping to a centred circle.
 */
package com.evnotra.freezing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap src, int w, int h, boolean recycle) {
        int width = src.getWidth();
        int height = src.getHeight();
        // The two factors are independent, so the aspect ratio is not kept: 200x100 scaled to
        // 50x50 gives sx 0.25 and sy 0.5.
        float sx = ((float) w / width);
        float sy = ((float) h / height);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        Bitmap resizeBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        // createBitmap can hand back src itself, for example when the factors are both 1, and
        // recycling it then would destroy the returned bitmap.
        if (recycle && (resizeBitmap != src)) {
            src.recycle();
        }
        return resizeBitmap;
    }
    
    public static Bitmap decodeFile(String path) {
    	Bitmap b = null;
    	try {
			b = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
    	return b;
    }
    
    public static Bitmap toCircle(final Bitmap bitmap, boolean recycle) {
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	// The circle's diameter is the shorter side.
    	int size = Math.min(w, h);
    	final Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(circleBitmap);
    	final Paint paint = new Paint();
    	canvas.drawARGB(0, 0, 0, 0);
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        RectF rectF = new RectF(0, 0, size, size);
        // Corner radii of half the size turn the rounded rectangle into a full circle, which
        // serves as the mask.
        canvas.drawRoundRect(rectF, (float)size / 2, (float)size / 2, paint);
        // SRC_IN keeps the photo's pixels only where the circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The crop is centred: a 300x200 bitmap gives size 200, dx 50 and dy 0, so columns 50 to
        // 250 are used.
        int dx = (w - size) / 2;
        int dy = (h - size) / 2;
        Rect src = new Rect(dx, dy, dx + size, dy + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawBitmap(bitmap, src, dst, paint);
        // The input is recycled after drawing, so the caller must not use it again.
        if (recycle) {
        	bitmap.recycle();
        }
        return circleBitmap;
    }
}
