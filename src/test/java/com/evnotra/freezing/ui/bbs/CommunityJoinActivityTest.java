/*
 * Runs the event sign-up form end to end under Robolectric. A logged-in user opens thread 105 and
 * reaches CommunityJoinActivity, then fills each row through the editor activity that row starts,
 * and each editor's result is handed back with SendPostTest's give. tap idles the main looper
 * after every click so the click's effects land before the next step. loaded waits for the rows
 * and checks the submit button's label, which tells a join form from a cancel form. form(tid)
 * reads the stored application back over the app's own HTTP client, so the tests check what the
 * server kept and not only what the screen showed.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evnotra.freezing.ui.bbs.PostDetailTest.open;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.text;
import static com.evnotra.freezing.ui.bbs.SendPostTest.give;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Event sign-up on thread 105 against the stub server, each field filled through its editor. */
public class CommunityJoinActivityTest extends AppTestBase {

    @Test
    public void eventThreadSignUpWithEveryEditor() throws Exception {
        logIn("banzhu");
        Activity detail = open(105);
        ListView posts = detail.findViewById(R.id.lv_post_list);
        Button[] join = new Button[1];
        // The join button sits in a list row that exists only after the thread loads. The
        // one-element array lets the polling lambda keep the button it finds, since a plain local
        // could not be assigned inside the lambda.
        waitFor(() -> (join[0] = visibleJoinButton(posts)) != null);
        join[0].performClick();
        // The form is the activity started by the click on the detail screen, which is why it is
        // taken from next(detail).
        CommunityJoinActivity form = (CommunityJoinActivity) next(detail);
        ListView rows = loaded(form, "我要报名");

        // Row 0 opens a text editor; the name is typed with spaces on both sides and the row later
        // shows it trimmed, as the assertion on row 0 expects.
        EditTextActivity name = (EditTextActivity) edit(form, rows, 0);
        ((EditText) name.findViewById(R.id.edit_edit_text)).setText("  王版主 ");
        name.findViewById(R.id.btn_title_right).performClick();
        give(form, name);
        // Back with text asks whether to save it first.
        EditTextActivity mobile = (EditTextActivity) edit(form, rows, 1);
        ((EditText) mobile.findViewById(R.id.edit_edit_text)).setText("13900000004");
        mobile.findViewById(R.id.btn_back).performClick();
        // Confirming the save dialog keeps the typed number; it is checked later in the stored
        // fieldids at index 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        give(form, mobile);

        tap(rows, 2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 here is shown as 3, giving "1992-3-8" in
        // row 2 with no leading zeros.
        date.updateDate(1992, 2, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is applied to the row from the dialog's listener, so the looper is idled before
        // anything reads it.
        shadowOf(Looper.getMainLooper()).idle();

        PlaceActivity place = (PlaceActivity) edit(form, rows, 3);
        // Each pair is a level's view id and the position tapped in the list dialog that level
        // opens, picked province, city, county, then village. Row 3 then shows the four names
        // joined by hyphens.
        for (int[] pick : new int[][]{{R.id.tvProvince, 1}, {R.id.tvCity, 1}, {R.id.tvCounty, 0}, {R.id.tvVillage, 1}}) {
            choose(place, pick[0], pick[1]);
        }
        // Back alone returns the chosen place to the form; there is no separate confirm step.
        place.findViewById(R.id.btn_back).performClick();
        give(form, place);

        SortRadioActivity radio = (SortRadioActivity) edit(form, rows, 4);
        tap((ListView) radio.findViewById(R.id.choosegroup_listview), 2);
        give(form, radio);

        ActivityMutilChoicesActivity multi = (ActivityMutilChoicesActivity) edit(form, rows, 5);
        ListView choices = multi.findViewById(R.id.choosegroup_listview);
        // The checkboxes at positions 0 and 2 are clicked; the server stores them as "1,3",
        // asserted at the end.
        choices.getChildAt(0).findViewById(R.id.activity_checkbox_name).performClick();
        choices.getChildAt(2).findViewById(R.id.activity_checkbox_name).performClick();
        // The choices are returned through the back press rather than a title button.
        multi.onBackPressed();
        give(form, multi);

        assertEquals("王版主", shown(rows, 0));
        assertEquals("1992-3-8", shown(rows, 2));
        assertEquals("广东省-深圳市-南山区-蛇口街道", shown(rows, 3));
        assertEquals("已移植", shown(rows, 4));
        assertEquals("医院选择,心理调节", shown(rows, 5));
        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes only after the submit request completes, so the test waits for that
        // before reading the toast.
        waitFor(form::isFinishing);
        assertEquals("参加成功!", ShadowToast.getTextOfLatestToast());
        // The stored record is fetched fresh from the server; each fieldids entry has the same
        // index as its row on the form.
        JSONObject saved = form(105);
        assertEquals(1, saved.getInt("is_apply"));
        assertEquals("13900000004", saved.getJSONArray("fieldids").getJSONObject(1).getString("myvalue"));
        assertEquals("1,3", saved.getJSONArray("fieldids").getJSONObject(5).getString("myvalue"));
    }

    /** chuntian is signed up in the seed data: only the message can be edited, and the button cancels by PUT. */
    @Test
    public void signedUpUserCancelsWithMessage() throws Exception {
        logIn("chuntian");
        // The form is started directly, with the thread id in extra_data, instead of going through
        // the detail screen.
        CommunityJoinActivity form = (CommunityJoinActivity) start(new Intent(RuntimeEnvironment.getApplication(), CommunityJoinActivity.class).putExtra("extra_data", 105));
        ListView rows = loaded(form, "取消报名");
        assertEquals("上海-上海-徐汇区", shown(rows, 3));
        // For a user already signed up, tapping a locked row starts no editor.
        tap(rows, 0);
        assertNull(shadowOf(form).getNextStartedActivity());

        // Row 6, the message, is the one row that still opens an editor.
        EditTextActivity reason = (EditTextActivity) edit(form, rows, 6);
        ((EditText) reason.findViewById(R.id.edit_edit_text)).setText("时间冲突");
        reason.findViewById(R.id.btn_title_right).performClick();
        give(form, reason);
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        assertEquals("取消成功!", ShadowToast.getTextOfLatestToast());
        // After cancelling, the stored is_apply goes back to 0.
        assertEquals(0, form(105).getInt("is_apply"));
    }

    /**
     * GETs the applies URL with "tid=" appended straight to the constant, with no separator added
     * here, and returns the response's "data" object. It throws if the body is not JSON or has no
     * "data".
     */
    private static JSONObject form(int tid) throws Exception {
        return new JSONObject(HttpHelper.createClient(RuntimeEnvironment.getApplication())
                .doGet(ApiUrls.activityAppliesUrl + "tid=" + tid, null)).getJSONObject("data");
    }

    /**
     * Searches only the children currently laid out in the list and returns the first visible join
     * button, or null so that waitFor keeps polling.
     */
    private static Button visibleJoinButton(ListView posts) {
        for (int i = 0; i < posts.getChildCount(); i++) {
            Button join = posts.getChildAt(i).findViewById(R.id.btn_join);
            if (join != null && join.getVisibility() == View.VISIBLE) return join;
        }
        return null;
    }

    private static ListView loaded(CommunityJoinActivity form, String button) {
        ListView rows = form.findViewById(R.id.lvItems);
        // Waits for more than one row, not just for any row, before reading the button label.
        waitFor(() -> rows.getAdapter().getCount() > 1);
        assertEquals(button, ((Button) form.findViewById(R.id.btnSubmit)).getText().toString());
        return rows;
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of using a laid-out child, so any
        // position can be tapped. The item id comes from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a row and returns the activity that the tap started from the form.
     */
    private static Activity edit(Activity form, ListView rows, int position) {
        tap(rows, position);
        return next(form);
    }

    /**
     * Package-private so other tests in the package can reuse it. It clicks a level to open its
     * list dialog, then taps the given position in that dialog's list.
     */
    static void choose(PlaceActivity place, int level, int which) {
        place.findViewById(level).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), which);
    }

    private static String shown(ListView rows, int position) {
        // The value column of a form row.
        return text(rows, position, R.id.sort_name_value);
    }
}
