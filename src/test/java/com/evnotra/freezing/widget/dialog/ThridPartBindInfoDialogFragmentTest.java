package com.evnotra.freezing.widget.dialog;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dialog of the platforms an account is bound to. */
public class ThridPartBindInfoDialogFragmentTest extends AppTestBase {

    /** Rotated while showing, it keeps the account and the bound Weibo name. */
    @Test
    public void recreatedDialogKeepsItsData() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ThridPartBindInfoDialogFragment dialog = new ThridPartBindInfoDialogFragment();
        dialog.setData("chuntian", "春天里", "");
        dialog.show(host.get().getSupportFragmentManager(), "tpbd");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        View view = ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("tpbd")).getView();
        assertEquals("chuntian已绑定第三方账号\n可选择以下登录方式", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_weibo).getVisibility());
        assertEquals("春**", ((TextView) view.findViewById(R.id.tv_weibo_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.rl_wechat).getVisibility());
    }
}
