/*
 * Starts the launcher screen under Robolectric, answers its storage permission prompt, and checks
 * which screen or settings page follows. When permission is granted, nothing may start until the
 * splash has run, and then the login screen opens. When it is refused, the app's details settings
 * page opens with a toast, and no later start may happen once the splash time has passed.
 */
package com.evnotra.freezing.ui.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.ui.login.LoginMainActivity;
import com.evnotra.freezing.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    /**
     * The launch intent comes from the package manager, so the test starts whichever activity the
     * manifest marks as the launcher, as the home screen would.
     */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Job 1: ads preloaded, permission granted, then login after the splash when no token is saved (the copyright is LauncherTest's). */
    @Test
    public void grantedWithoutTokenOpensLoginAfterSplash() {
        // Clears any saved token so the branch without a token is taken after the splash.
        PreferenceManager.getInstance().setAccessToken("");
        Activity welcome = launch();
        answerPermissions(welcome, true);
        // This check runs straight after the grant, so the next screen must not have started yet.
        // The peek leaves any queued intent in place.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        Activity login = next(welcome);

        assertTrue(login instanceof LoginMainActivity);
        assertTrue(welcome.isFinishing());
        // Ads load apart from the screen flow, so the test waits until the "setting" place has
        // entries instead of asserting at once.
        waitFor(() -> !EfApplication.getInstance().getAdvertisesByPlace("setting").isEmpty());
    }

    /** Refusing the storage permission opens the app's settings page and closes the splash without going on. */
    @Test
    public void refusedOpensSettingsAndCloses() {
        Activity welcome = launch();
        answerPermissions(welcome, false);

        // getNextStartedActivity removes the intent it returns, so the check at the end sees only
        // starts made after this point.
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + welcome.getPackageName(), settings.getDataString());
        assertEquals("请手动打开存储权限!", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        // past the splash time: nothing goes on
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
