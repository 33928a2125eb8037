/*
 * Reaches the More tab the way a user would: logIn saves a token, the launcher activity starts
 * from the package's launch intent, its permission request is granted, and the main screen it
 * opens is switched to the More tab. The tests then read the tab's list, filled from a config
 * request, and the actions in its footer row.
 */
package com.evnotra.freezing.ui.more;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.login.LoginMainActivity;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.ui.other.MainActivity;
import com.evnotra.freezing.ui.other.QRreadActivity;
import com.evnotra.freezing.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragmentTest extends AppTestBase {

    /** The launcher with a saved token (logged in over the app's client) goes to main, where the More tab is opened; returns the tab's view. */
    private static View moreTab(String user) {
        logIn(user);
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerPermissions(welcome, true);
        MainActivity main = (MainActivity) next(welcome);
        main.findViewById(R.id.rb_more).performClick();
        // The More fragment is the second one added, so waiting for two fragments ensures its view
        // exists before it is returned.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Job 7: the entries from commonConfigUrl (a tap opens the entry's page) and the preloaded ad banner. */
    @Test
    public void entriesAndBanner() throws Exception {
        View more = moreTab("banzhu");
        ListView list = more.findViewById(R.id.lv);
        // Entries load asynchronously, so the test waits until the adapter counts five rows before
        // checking the banner.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, more.findViewById(R.id.ad_displayer).getVisibility());
        Activity main = (Activity) more.getContext();

        // getView builds row 0 directly; clicking it starts CommonActivity with the entry's
        // address in the "url" extra.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("使用帮助", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        row.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://source.prod.example/fkzr/help.html", page.getStringExtra("url"));
    }

    /** "Switch account" opens login and keeps the current uid for the web pages; "扫一扫" opens the scanner. */
    @Test
    public void switchAccountAndScan() throws Exception {
        View more = moreTab("haoyunlai");
        Activity main = (Activity) more.getContext();
        ListAdapter rows = ((ListView) more.findViewById(R.id.lv)).getAdapter();
        // The footer is the adapter's last row; a null parent is enough because only its click
        // listeners are used.
        View footer = rows.getView(rows.getCount() - 1, null, null);

        footer.findViewById(R.id.tv_switch_account).performClick();
        assertEquals(LoginMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the switch, uid 1002 for this account is still stored under "uid", so pages opened
        // later still see it.
        assertEquals(1002, PreferenceManager.getInstance().getIntPref("uid", 0));

        footer.findViewById(R.id.tv_scan).performClick();
        assertEquals(QRreadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
