/*
 * Covers editing one's own floors from the detail screen. Each test posts a fresh thread as banzhu
 * through thread and opens it with open, which waits until floors are listed. It reaches
 * CommunityEditPostActivity through edit, which taps the floor's edit link. The tests cover a
 * successful edit that the detail screen reloads after give returns the result, the title and body
 * checks, the quoted-reply form, and an image upload that fails with the network removed.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.util.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evnotra.freezing.ui.bbs.PostDetailTest.row;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.text;
import static com.evnotra.freezing.ui.bbs.SendPostTest.give;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own floors from the post detail screen, which reloads on the result (request 126). */
public class EditPostTest extends AppTestBase {

    /**
     * Placed inside [img] tags in a thread body, so the first floor carries a picture while the
     * editor's body shows only the text around the tags.
     */
    private static final String IMAGE = "https://image.prod.example/bbs/seed/102_1.png";

    @Test
    public void editOwnFirstFloorAndTheDetailReloads() throws Exception {
        JSONObject first = thread("冻胚移植前的准备清单", "先做宫腔镜[img]" + IMAGE + "[/img]");
        CommunityPostDetailActivity detail = open(first.getInt("tid"));
        CommunityEditPostActivity edit = edit(detail, 0);
        EditText title = edit.findViewById(R.id.et_post_title);
        EditText body = edit.findViewById(R.id.et_post_content);
        assertEquals("冻胚移植前的准备清单", title.getText().toString());
        // The editor's body holds the text before the [img] tag without the tag itself.
        assertEquals("先做宫腔镜", body.getText().toString());

        title.setText("冻胚移植前的准备清单(更新)");
        body.setText("先做宫腔镜,再查内膜");
        edit.findViewById(R.id.btn_title_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // Hands the editor's result back to the detail screen, which then reloads, so the new body
        // is polled for rather than read at once.
        give(detail, edit);
        ListView floors = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> "先做宫腔镜,再查内膜".equals(content(floors, 0).getText().toString()));
        // The row's content group still has two children: the text and the image.
        assertEquals(2, ((ViewGroup) content(floors, 0).getParent()).getChildCount()); // 图片仍在
        assertEquals("冻胚移植前的准备清单(更新)", text(floors, 0, R.id.tv_subject));
    }

    /** Title 7–45 and a body are required; a reply that quotes opens in the quote-and-body form. */
    @Test
    public void titleLengthEmptyBodyAndQuotedReply() throws Exception {
        JSONObject first = thread("宫腔镜检查前要空腹吗", "求解答");
        ArrayMap<String, String> reply = new ArrayMap<>(4);
        reply.put("tid", first.getString("tid"));
        // The reply quotes the thread's first post, whose pid is read from the post list.
        reply.put("pid", String.valueOf(posts(first.getInt("tid")).getJSONObject(0).getInt("pid")));
        reply.put("content", "我也想知道");
        reply.put("type", "1");
        // The reply is sent over the app's client before the detail screen opens, so it appears as
        // row 1.
        HttpHelper.createClient(RuntimeEnvironment.getApplication()).doPut(ApiUrls.postReplyUrl, reply);
        CommunityPostDetailActivity detail = open(first.getInt("tid"));
        CommunityEditPostActivity edit = edit(detail, 0);
        EditText title = edit.findViewById(R.id.et_post_title);
        EditText body = edit.findViewById(R.id.et_post_content);
        // Each case is title, body and expected toast. "要空腹吗" has 4 characters (under 7); the long
        // title has 49 (over 45); the third has a valid 10-character title but an empty body.
        String[][] cases = {{"要空腹吗", "求解答", "标题太短了，至少要7个字"},
                {"宫腔镜检查前要空腹吗宫腔镜检查前要空腹吗宫腔镜检查前要空腹吗宫腔镜检查前要空腹吗宫腔镜检查前要空腹", "求解答", "标题太长了，最多45个字"},
                {"宫腔镜检查前要空腹吗", "", "亲～，您还填写帖子内容呢。。"}};
        // A failed check leaves the editor open, so every case reuses the same two fields.
        for (String[] c : cases) {
            title.setText(c[0]);
            body.setText(c[1]);
            edit.findViewById(R.id.btn_title_right).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // Editing the reply opens the two-level form, showing the quoted first post above the
        // reply's own text.
        CommunityEditPostActivity quoted = edit(detail, 1);
        assertEquals(View.VISIBLE, quoted.findViewById(R.id.sl_edit_double_deck).getVisibility());
        assertEquals("求解答", ((TextView) quoted.findViewById(R.id.et_post_double_deck_title)).getText().toString());
        assertEquals("我也想知道", ((TextView) quoted.findViewById(R.id.et_post_double_deck_content)).getText().toString());
    }

    /** A picked image can't be sent with the network lost: the dialog closes and the page stays. */
    @Test
    public void imageUploadFailureClosesTheDialog() throws Exception {
        JSONObject first = thread("移植后第三天的注意事项", "多休息");
        CommunityEditPostActivity edit = edit(open(first.getInt("tid")), 0);
        SendPostTest.album(1);
        SendPostTest.pick(edit, 1);
        // Clearing the active network after the image is picked makes the upload fail when the
        // post is sent.
        shadowOf((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> ShadowToast.showedToast("发送图片失败,请检查网络"));
        // The failure dismisses the progress dialog and leaves the editor open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /** A fresh thread of banzhu's (who may post images), over the app's own client. */
    private static JSONObject thread(String subject, String message) throws Exception {
        logIn("banzhu");
        // Both limits are set on the shared PreferenceManager instance before posting, and they
        // stay set for the rest of the test.
        PreferenceManager.getInstance().setFirstGetLimit(false);
        PreferenceManager.getInstance().setPostImageLimit(true);
        ArrayMap<String, String> post = new ArrayMap<>(4);
        post.put("fid", "2476");
        post.put("subject", subject);
        post.put("message", message);
        // Returns the PUT response's "data" object; callers read the new thread's tid from it.
        return new JSONObject(HttpHelper.createClient(RuntimeEnvironment.getApplication())
                .doPut(ApiUrls.threadAddUrl, post)).getJSONObject("data");
    }

    private static JSONArray posts(int tid) throws Exception {
        // The post list is nested as data.data in the response.
        return new JSONObject(HttpHelper.createClient(RuntimeEnvironment.getApplication())
                .doGet(ApiUrls.postListUrl + "tid=" + tid, null)).getJSONObject("data").getJSONArray("data");
    }

    /**
     * Adds to PostDetailTest.open a wait for at least one floor, so the rows can be used at once.
     */
    private static CommunityPostDetailActivity open(int tid) {
        CommunityPostDetailActivity detail = PostDetailTest.open(tid);
        ListView floors = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floors.getAdapter().getCount() > 0);
        return detail;
    }

    /** Taps 编辑 on a floor of one's own. */
    private static CommunityEditPostActivity edit(Activity detail, int row) {
        ListView floors = detail.findViewById(R.id.lv_post_list);
        // The row is built fresh from the adapter. The edit link must be visible, which holds only
        // on one's own floors.
        View edit = row(floors, row).findViewById(R.id.tv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        return (CommunityEditPostActivity) next(detail);
    }

    private static TextView content(ListView floors, int row) {
        // The first child of the content group is the text view; any images come after it.
        return (TextView) ((ViewGroup) row(floors, row).findViewById(R.id.ll_content)).getChildAt(0);
    }
}
