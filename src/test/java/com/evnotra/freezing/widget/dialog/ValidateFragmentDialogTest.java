package com.evnotra.freezing.widget.dialog;

import android.content.Intent;
import android.os.Looper;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.login.FindMyPassWordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The captcha dialog. */
public class ValidateFragmentDialogTest extends AppTestBase {

    /** Rotated while the captcha shows, password recovery still goes on once it is answered. */
    @Test
    public void recreatedCaptchaReportsToItsHost() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMyPassWordActivity.class).putExtra("userName", "haoyunlai");
        ActivityController<FindMyPassWordActivity> find = Robolectric.buildActivity(FindMyPassWordActivity.class, intent).setup();
        find.get().findViewById(R.id.btn_submit).performClick();
        captcha(find.get());
        find.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        answerCaptcha(find.get());
        waitFor(() -> find.get().getSupportFragmentManager().findFragmentByTag("cdf") != null);
    }
}
