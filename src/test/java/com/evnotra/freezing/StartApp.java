/*
 * Starts the launcher screen and renders it to a PNG. It then grants the permission that screen
 * asks for, follows to the screen it opens, and renders that one too. Rendering lays out the
 * window's decor view at 720 by 1280 and draws it into a bitmap, which native graphics mode fills
 * with real pixels.
 */
package com.evnotra.freezing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app from the launcher activity of the manifest, with the
 * stub server running, acts as the host and user would (grants the storage permission when asked),
 * and prints each screen it reaches, with a PNG of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        show(screen);
        // Expects the first screen to have asked for a permission by now; answering true also
        // grants it to the application.
        answerPermissions(screen, true);
        screen = next(screen);
        show(screen);
    }

    private static void show(Activity activity) throws Exception {
        // A condition that holds at once, so this only idles the main looper and lets pending work
        // finish before drawing.
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        // EXACTLY specs force the fixed size whatever the configured screen is.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple class name, so a second screen of the same class
        // overwrites the file.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png.getPath());
    }
}
