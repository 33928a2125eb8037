/*
 * Covers the login screen: the account dialog opened from tv_evnotra with its e-mail completion,
 * password toggle, saved-name dropdown and error paths, plus WeChat sign-in and the register and
 * privacy web pages. openAccountDialog and signedInName are package-visible so the recovery tests
 * can reuse them. A successful login is proved three ways: main is the next activity,
 * PreferenceManager holds the uid and name history, and the server reports the expected user name
 * for the saved token.
 */
package com.evnotra.freezing.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.ui.other.MainActivity;
import com.evnotra.freezing.util.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginMainActivityTest extends AppTestBase {

    private static LoginMainActivity startLogin() {
        return (LoginMainActivity) start(new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class));
    }

    static Dialog openAccountDialog(LoginMainActivity login) {
        login.findViewById(R.id.tv_evnotra).performClick();
        // The tag starts with a space and must match exactly; the dialog is a framework fragment,
        // so getFragmentManager, not the support manager, finds it.
        waitFor(() -> login.getFragmentManager().findFragmentByTag(" LoginEvnotraDialog") != null);
        return ((LoginEvnotraDialogFragment) login.getFragmentManager().findFragmentByTag(" LoginEvnotraDialog")).getDialog();
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it also
        // works for rows that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.login_user)).getText().toString();
    }

    /** The user name the server holds for the saved token. */
    static String signedInName() throws Exception {
        // Uses the app's own HTTP client so the stored token goes with the request; the answer is
        // the reply's data.username field.
        String personal = HttpHelper.createClient(RuntimeEnvironment.getApplication()).doGet(ApiUrls.personalUrl, null);
        return new JSONObject(personal).getJSONObject("data").getString("username");
    }

    /** Job 2: e-mail completion and show password in the dialog, then name and password log in and open main. */
    @Test
    public void accountLoginOpensMain() throws Exception {
        LoginMainActivity login = startLogin();
        Dialog dialog = openAccountDialog(login);
        EditText name = dialog.findViewById(R.id.editText_login_1);
        EditText password = dialog.findViewById(R.id.editText_login_2);
        ListView list = dialog.findViewById(R.id.login_list);

        // A name ending in '@' opens the list with three domain completions, the first being the
        // typed name plus a domain.
        name.setText("xiaoyu@");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("xiaoyu@163.com", rowText(list, 0));

        name.setText("xiaoyu");
        password.setText("123456");
        dialog.findViewById(R.id.login_show_password).performClick();
        // The toggle switches the field to visible-password text; the whole input type is
        // compared, so any extra flag would fail this check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        dialog.findViewById(R.id.login_login).performClick();

        assertTrue(next(login) instanceof MainActivity);
        // The login reply stores uid 1001 for this account.
        assertEquals(1001, PreferenceManager.getInstance().getUid());
        assertEquals("xiaoyu", signedInName());
        // The name just used is put at the front of the comma-separated history.
        assertTrue(PreferenceManager.getInstance().getHistoryUserNames().startsWith("xiaoyu,"));
    }

    /** Empty fields give the hint dialog and send nothing; a wrong password shows the server's message. */
    @Test
    public void loginErrorsStayOnLogin() {
        LoginMainActivity login = startLogin();
        Dialog dialog = openAccountDialog(login);
        EditText name = dialog.findViewById(R.id.editText_login_1);
        EditText password = dialog.findViewById(R.id.editText_login_2);

        name.setText("xiaoyu");
        // An empty password shows the "Loginconfig" hint dialog on the support fragment manager
        // and sends no request.
        password.setText("");
        dialog.findViewById(R.id.login_login).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("Loginconfig") != null);

        password.setText("654321");
        dialog.findViewById(R.id.login_login).performClick();
        // A wrong password shows the server's message as a toast, and neither failure starts an
        // activity.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Saved names fill the dropdown; a row's delete button forgets that name; the clear button empties the field. */
    @Test
    public void savedAccountsDropdown() {
        // History is one comma-separated string; the first saved name fills the field when the
        // dialog opens.
        PreferenceManager.getInstance().saveHistoryUserName("haoyunlai,banzhu", true);
        Dialog dialog = openAccountDialog(startLogin());
        EditText name = dialog.findViewById(R.id.editText_login_1);
        ListView list = dialog.findViewById(R.id.login_list);
        assertEquals("haoyunlai", name.getText().toString());

        dialog.findViewById(R.id.button_login_1).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Deleting row 0 shrinks the same adapter and rewrites the stored history, leaving only
        // the second name.
        rows.getView(0, null, list).findViewById(R.id.login_deleteButton).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("banzhu", rowText(list, 0));
        assertEquals("banzhu", PreferenceManager.getInstance().getHistoryUserNames());

        dialog.findViewById(R.id.delete_button_edit).performClick();
        assertEquals("", name.getText().toString());
    }

    /** Job 3: WeChat through the ShareSDK stand-in signs in at appOauthUrl as a WeChat account and opens main in a new task. */
    @Test
    public void wechatLoginOpensMain() throws Exception {
        LoginMainActivity login = startLogin();
        login.findViewById(R.id.btn_login_wechat).performClick();
        Activity main = next(login);

        assertTrue(main instanceof MainActivity);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags ignores any others, but both must be set, so main starts in a
        // fresh task.
        assertEquals(flags, main.getIntent().getFlags() & flags);
        assertEquals("wechat_standin_Wechat", signedInName());
    }

    /** The dialog's WeChat suggestion closes it and starts the WeChat login. */
    @Test
    public void suggestionStartsWechatLogin() {
        LoginMainActivity login = startLogin();
        Dialog dialog = openAccountDialog(login);
        dialog.findViewById(R.id.tv_login_suggest).performClick();
        assertTrue(next(login) instanceof MainActivity);
        // Tapping the suggestion removes the dialog fragment rather than only hiding it.
        assertNull(login.getFragmentManager().findFragmentByTag(" LoginEvnotraDialog"));
    }

    /** Job 4: the register and privacy pages open in CommonActivity's web page. */
    @Test
    public void registerAndPrivacyPagesOpen() {
        LoginMainActivity login = startLogin();
        login.findViewById(R.id.tv_mobile).performClick();
        Activity register = next(login);
        assertTrue(register instanceof CommonActivity);
        // The web view's last loaded URL is the register page with a version query.
        assertEquals("https://account.prod.example/register/index?crazyver=1.0.0", shadowOf((WebView) register.findViewById(R.id.webview)).getLastLoadedUrl());

        login.findViewById(R.id.login_agreement).performClick();
        Activity privacy = next(login);
        assertEquals("https://www.app.example/event/privacy.html?type=dongluan", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
