package com.evnotra.freezing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher activity that the manifest declares starts with the app's theme and resources. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsWithThemeAndResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher, which fails the test on the next line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // Not based on AppTestBase, so no stub server runs and no singleton is reset.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(R.style.AppTheme, app.getApplicationInfo().theme);
        TextView copyright = activity.findViewById(R.id.tv_copyright);
        // The year is taken at test time, so the screen must compute it rather than show a fixed
        // year.
        assertTrue(copyright.getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
