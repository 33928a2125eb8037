/*
 * Stand-in for the QRCodeReaderView library (com.dlazaro66.qrcodereaderview), not the real
 * library: the camera is a device that is not available here, so this is a plain dark view where
 * the preview would be. It opens no camera and decodes nothing, so the listener is never called
 * and startCamera/stopCamera do nothing. Only the members the app calls.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    /**
     * Receives each decoded text with the points where the code was found.
     */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }
}
