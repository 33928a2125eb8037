/*
 * Runs the QR scanner against Robolectric's shadow camera. scanner declares a back camera, starts
 * the activity and passes the reader view its surface callbacks. camera fetches the Camera the
 * reader opened by reflection, and show paints a QR code into one preview frame and delivers it.
 * The tests check that preview follows pause and resume, and that a decoded link opens
 * CommonActivity unless scan-only is chosen; the scanner finishes in every case.
 */
package com.evnotra.freezing.ui.other;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.RadioGroup;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRreadActivityTest extends AppTestBase {

    /** Job 9: the camera previews while the scanner shows; a link it sees opens as a page and the scanner closes; its back button closes it too. */
    @Test
    public void readLinkOpensPage() throws Exception {
        ActivityController<QRreadActivity> controller = scanner();
        QRreadActivity reader = controller.get();
        Camera camera = camera(reader);
        // The preview state must follow the lifecycle: off after pause, on again after resume.
        controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        controller.resume();
        assertTrue(shadowOf(camera).isPreviewing());

        String link = "https://source.prod.example/fkzr/help.html";
        show(camera, link);
        // Decoding runs after the frame is delivered, so the test waits for the finish before
        // looking for the started page.
        waitFor(reader::isFinishing);
        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));

        QRreadActivity other = scanner().get();
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    /** With 只扫描 chosen a link opens nothing; a text that is not a link opens nothing either; both close the scanner. */
    @Test
    public void scanOnlyAndTextOpenNothing() throws Exception {
        QRreadActivity reader = scanner().get();
        ((RadioGroup) reader.findViewById(R.id.rg_select)).getChildAt(1).performClick();
        show(camera(reader), "https://source.prod.example/fkzr/help.html");
        waitFor(reader::isFinishing);
        assertNull(shadowOf(reader).getNextStartedActivity());

        QRreadActivity text = scanner().get();
        // Text that is not a link also finishes the scanner without starting anything.
        show(camera(text), "疯狂造人");
        waitFor(text::isFinishing);
        assertNull(shadowOf(text).getNextStartedActivity());
    }

    /** The device has a back camera; the scanner starts, and its window gives the reader its surface, as the system does. */
    private static ActivityController<QRreadActivity> scanner() {
        // Without the camera feature and a registered back-facing camera, the reader has no camera
        // to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<QRreadActivity> controller = Robolectric.buildActivity(QRreadActivity.class).setup();
        QRCodeReaderView view = controller.get().findViewById(R.id.qrdecoderview);
        // The holder is a private field of the library view, so it is read by reflection and
        // passed to the surface callbacks the window would normally call.
        SurfaceHolder holder = ReflectionHelpers.getField(view, "mSurfaceHolder");
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        return controller;
    }

    /** The camera the reader opened (the library keeps it to itself). */
    private static Camera camera(QRreadActivity reader) {
        // Follows two private fields, the view's camera manager and then its open camera; the
        // names must match the library's fields.
        OpenCamera open = ReflectionHelpers.getField(ReflectionHelpers.getField(reader.findViewById(R.id.qrdecoderview), "mCameraManager"), "openCamera");
        return open.getCamera();
    }

    /** The camera sends one preview frame (NV21) whose luminance plane holds a QR code of the text, black on white with its quiet zone. */
    private static void show(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded as a height-by-height matrix, so it fills the top-left square of the
        // frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame is a full-size luminance plane followed by a half-size chroma plane, so
        // for 640x480 the size is 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes the background white; only the luminance plane carries the code.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Dark modules become 0 (black); rows step by the frame width, not by the code
                // size.
                if (code.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        // Delivers the frame to the preview callback the reader registered, as one captured frame.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
