/*
 * Scans QR codes with the camera view and runs the camera only between onResume and onPause. A
 * decoded http or https link is opened through IntentNavigator when the rb_normal option is
 * checked. After a decode the activity closes.
 */
package com.evnotra.freezing.ui.other;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.IntentNavigator;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class QRreadActivity extends SimpleBaseActivity implements
        QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView qrReaderView;
    private RadioGroup selectGroup;
    private boolean resultHandled = false;
    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_qrread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    public void initViews() {
        selectGroup = (RadioGroup) findViewById(R.id.rg_select);
        qrReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrReaderView.setOnQRCodeReadListener(this);
    }

    // Called when a QR is decoded
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The flag stops a second decoded result from being handled.
        if (resultHandled) return;
        resultHandled = true;
        Log.d("test2", "onQRCodeRead:" + text);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            // With another option checked the link is not opened, yet the activity still finishes
            // below.
            if (selectGroup.getCheckedRadioButtonId() == R.id.rb_normal) IntentNavigator.openUrl(this, text);
        } else {
            // Non-link text clears the flag, but finish below still runs, so the screen closes
            // either way.
            resultHandled = false;
        }

        finish();
    }



    @Override
    protected void onResume() {

        super.onResume();
        qrReaderView.startCamera();
    }

    @Override
    protected void onPause() {

        super.onPause();
        qrReaderView.stopCamera();
    }
}
