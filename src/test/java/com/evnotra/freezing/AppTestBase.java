/*
 * Base for the app's Robolectric tests: it starts the stub server once and resets the app's
 * singletons before each test. It also offers helpers that drive screens as the system and user
 * would. start parcels intents and records each controller in STARTED. waitFor pumps the main
 * looper while requests run on real threads, destroying finished screens on each round. next,
 * captcha and answerPermissions build on these.
 */
package com.evnotra.freezing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.PreferenceManager;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the stub server (stubs/server) runs once per JVM and keeps
 * its data across tests, so each test uses its own user, thread or values where it writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Controllers of activities begun by start, checked by destroyFinished; cleared before each
     * test, so only the current test's screens are tracked.
     */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Each test starts as a fresh install: the app's singletons would otherwise keep the previous
     * test's application, preferences and cookies. ButterKnife re-enables clicks with a posted
     * runnable that a looper reset between tests may drop.
     */
    @Before
    public void freshApp() throws Exception {
        // The singleton is cleared first, so the getInstance call below builds a new one, which
        // spfUtil must then point to, or activities would read the old preferences.
        setStatic(PreferenceManager.class, "instance", null);
        setStatic(Class.forName("com.evnotra.freezing.http.OkHttpRequestClient"), "instance", null);
        SimpleBaseActivity.spfUtil = PreferenceManager.getInstance();
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        STARTED.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields may be private; a wrong name throws NoSuchFieldException and fails the
        // set-up.
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (requests run on real threads).
     * A condition that throws, because the screen has no data yet, is asked again; at the time limit its exception is thrown.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A 15-second limit measured on the wall clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            // The second argument becomes true only after the deadline, so a throwing condition is
            // retried until then, and its own exception surfaces on the last try.
            while (!holds(condition, System.currentTimeMillis() > end)) {
                destroyFinished();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Advances the looper's clock by 20 ms and runs what is due, then sleeps the same
                // 20 ms so the request threads keep up.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Runs what the last round posted, so the caller sees a settled main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(Callable<Boolean> condition, boolean last) throws Exception {
        try {
            // Null and false from the condition both count as not yet.
            return Boolean.TRUE.equals(condition.call());
        } catch (RuntimeException e) {
            if (last) throw e;
            return false;
        }
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    public static Activity next(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        // The array slot lets the lambda hand out the intent it took; getNextStartedActivity
        // removes it, so each started intent is used once.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The system destroys the screens that finished, as it does after finish(). */
    private static void destroyFinished() {
        // Iterates over a copy because finished controllers are removed from STARTED inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(STARTED)) {
            if (controller.get().isFinishing()) {
                STARTED.remove(controller);
                if (!controller.get().isDestroyed()) {
                    // Runs the lifecycle down to onDestroy unless the activity has already reached
                    // it.
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /** Starts the activity with a copy of the intent, parcelled as the system passes it between screens. */
    public static Activity start(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and reading back gives the new screen its own copy, and extras that cannot be
        // parcelled fail here as they would on a device.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the returned activity
            // is on screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user answers the last permission request of the activity, as the system dialog would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Requires that the activity has requested permissions; otherwise request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        // Robolectric also records the request as a started intent; taking it off here keeps
        // next() from treating it as a new screen.
        if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Only a grant changes the application's permission state, so the app's later
            // permission checks see it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with the app's signed login POST over its own client and keeps token and uid as the login screen does. */
    public static void logIn(String account) {
        ArrayMap<String, String> form = new ArrayMap<>();
        form.put("account", account);
        form.put("password", "123456");
        // Uses the app's own client, so signing and headers are the app's.
        String result = HttpHelper.createClient(RuntimeEnvironment.getApplication()).doPost(ApiUrls.loginUrl, form);
        // The reply is the assertion message, so a failed login shows the server's answer.
        assertEquals(result, 0, JsonUtils.getErrorCode(result));
        JSONObject data = JsonUtils.getDataObject(result);
        // Later calls in the same test use these values; freshApp drops them before the next test.
        PreferenceManager.getInstance().setAccessToken(data.optString("access_token"));
        PreferenceManager.getInstance().setUid(data.optInt("uid"));
    }

    /** Waits for the captcha dialog to show. */
    public static DialogFragment captcha(FragmentActivity activity) {
        DialogFragment[] dialog = new DialogFragment[1];
        // Polls until a fragment tagged Validation is attached; the cast expects a DialogFragment.
        waitFor(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Validation")) != null);
        return dialog[0];
    }

    /**
     * Does on the captcha page (stubs: fkzr/code.html) what its script does when the shown code is typed in
     * (the host's web view runs no script): it navigates to the fkzr:// answer.
     */
    public static void answerCaptcha(FragmentActivity activity) throws Exception {
        WebView page = captcha(activity).getView().findViewById(R.id.webview);
        // Checks that the dialog loaded the captcha page before it is answered.
        assertEquals(ApiUrls.fkzrCodeUrl, shadowOf(page).getLastLoadedUrl());
        // fetched over https, as the app's client sends every http address
        String html = new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.fkzrCodeUrl.replace("http:", "https:")).build()).execute().body().string();
        // Group 1 is the expected code; groups 2 and 3 are the token and challenge found in the
        // page.
        Matcher m = Pattern.compile("v!=='(\\d+)'.*token:'(\\w+)',challenge:'(\\w+)'").matcher(html);
        assertTrue(m.find());
        // seccode joins the code and the challenge with |, for example 1234|abc for code 1234 and
        // challenge abc.
        JSONObject r = new JSONObject().put("type", "ValidateSuccess").put("token", m.group(2)).put("challenge", m.group(3))
                .put("validate", m.group(1)).put("seccode", m.group(1) + "|" + m.group(3));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fkzr://" + Uri.encode(r.toString()));
    }
}
