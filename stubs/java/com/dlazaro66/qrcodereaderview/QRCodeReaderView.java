/*
 * Stand-in for the QRCodeReaderView library (com.dlazaro66.qrcodereaderview), not the real
 * library: the camera is a device that is not available here, so this is a plain dark view where
 * the preview would be. It opens no camera and decodes nothing; startCamera/stopCamera only
 * record the state. Only the members the app calls.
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

    private OnQRCodeReadListener listener;
    private boolean cameraRunning = false;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void startCamera() {
        cameraRunning = true;
    }

    public void stopCamera() {
        cameraRunning = false;
    }
}
