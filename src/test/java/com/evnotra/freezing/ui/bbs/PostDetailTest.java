/*
 * Exercises CommunityPostDetailActivity against the stub server. It covers paging, author-only and
 * reverse modes, the top-right menu, recommended and best-answer sections, like, favourite,
 * report, the image browser and the under-review view. The static helpers open, row, floor, text
 * and menu are shared with other tests in the package. Rows are always built fresh from the
 * adapter, so checks read the adapter's data and not laid-out children. Loading is asynchronous,
 * so tests poll with waitFor, mostly on floor, which turns a row's floor label into a number.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.widget.PullToRefreshView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post detail screen: floors, pages and modes, its menu, like, favourite, report, image browser, review view. */
public class PostDetailTest extends AppTestBase {

    @Test
    public void readsPagesModesAndMenu() {
        CommunityPostDetailActivity detail = open(130);
        ListView list = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floor(list, 0) == 1);
        assertEquals("促排打卡楼(每天更新)", text(list, 0, R.id.tv_subject));

        // The footer refresh loads the next page; its first floor being 21 shows pages of 20
        // floors.
        detail.onFooterRefresh(detail.findViewById(R.id.pull_refresh_view));
        waitFor(() -> floor(list, 0) == 21);
        // Author-only mode restarts at floor 1 with fewer than 20 rows, and every row is by
        // xiaoyu.
        detail.findViewById(R.id.rl_original).performClick();
        waitFor(() -> floor(list, 0) == 1 && list.getAdapter().getCount() < 20);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("xiaoyu", text(list, i, R.id.tv_author));
        }
        // Switching back to all floors restores a full page of 20.
        detail.findViewById(R.id.rl_all).performClick();
        waitFor(() -> list.getAdapter().getCount() == 20);

        menu(detail, "楼层直达");
        jumpTo("25");
        waitFor(() -> floor(list, 0) == 25);
        // 倒序从第一页开始
        menu(detail, "倒序浏览");
        // Reverse order starts with floor 30 at the top.
        waitFor(() -> floor(list, 0) == 30);

        menu(detail, "复制帖子链接");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends in thread-130-1-1.html.
        assertTrue(clipboard.getText().toString().endsWith("thread-130-1-1.html"));
        menu(detail, "分享");
        assertEquals("分享帖子到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_title)).getText().toString());
    }

    @Test
    public void recommendedRepliesAndBestAnswerFollowFirstFloor() {
        ListView recommended = open(102).findViewById(R.id.lv_post_list);
        waitFor(() -> floor(recommended, 0) == 1);
        // Row 1 is a section header whose floor label is empty, which floor maps to 0.
        assertEquals("推荐回复", text(recommended, 1, R.id.tv_class_title));
        assertEquals(0, floor(recommended, 1));
        ListView best = open(107).findViewById(R.id.lv_post_list);
        waitFor(() -> floor(best, 0) == 1);
        assertEquals("悬赏贴-最佳答案", text(best, 1, R.id.tv_class_title));
        assertEquals("全部回复", text(best, 2, R.id.tv_class_title));
    }

    @Test
    public void likeFromLaterFloorCountsForThreadAndFavourite() {
        logIn("haoyunlai");
        CommunityPostDetailActivity detail = open(130);
        ListView list = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floor(list, 0) == 1);
        TextView like = detail.findViewById(R.id.btn_praise);
        // The like count before liking, so the later checks can expect one more.
        int likes = Integer.parseInt(like.getText().toString());
        menu(detail, "楼层直达");
        jumpTo("21");
        waitFor(() -> floor(list, 0) == 21);

        // The like is given while the page starting at floor 21 is shown, and it still counts for
        // the whole thread. Reopening the thread shows likes + 1, so the count was stored, not
        // only shown.
        like.performClick();
        waitFor(() -> "赞一个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(likes + 1), like.getText().toString());
        CommunityPostDetailActivity again = open(130);
        waitFor(() -> floor(again.findViewById(R.id.lv_post_list), 0) == 1);
        assertEquals(String.valueOf(likes + 1), ((TextView) again.findViewById(R.id.btn_praise)).getText().toString());

        // The favourite button sits on the first floor of the reopened screen.
        row(again.findViewById(R.id.lv_post_list), 0).findViewById(R.id.btn_collect).performClick();
        waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportsAnotherUsersFloor() {
        logIn("haoyunlai");
        CommunityPostDetailActivity detail = open(130);
        ListView list = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floor(list, 0) == 1);
        // 3楼是自己的: 可编辑, 不能举报
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_report).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_edit).getVisibility());

        // Reports row 1, the second floor, and picks the reason at position 1.
        row(list, 1).findViewById(R.id.tv_report).performClick();
        Activity report = next(detail);
        ListView reasons = report.findViewById(R.id.listview);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        report.findViewById(R.id.btn_title_right).performClick();
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // 2楼 (pid 5065), 第二个理由
        List<JsonObject> sent = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "forum"), "reports");
        assertEquals(5065, sent.get(sent.size() - 1).get("rid").getAsInt());
        assertEquals("色情低俗", sent.get(sent.size() - 1).get("message").getAsString());
    }

    @Test
    public void browsesSavesAndSharesPostImages() {
        CommunityPostDetailActivity detail = open(102);
        ListView list = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floor(list, 0) == 1);
        List<ImageView> images = new ArrayList<>();
        ViewGroup content = row(list, 0).findViewById(R.id.ll_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) images.add((ImageView) content.getChildAt(i));
        }
        // Opening the second of the first floor's images starts the browser on "2 / 2". Paging to
        // item 0 updates the title to "1 / 2".
        images.get(1).performClick();
        Activity browser = next(detail);
        TextView title = browser.findViewById(R.id.tv_title);
        assertEquals("2 / 2", title.getText().toString());
        assertEquals(View.GONE, browser.findViewById(R.id.btn_title_right).getVisibility());
        ViewPager pager = browser.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        assertEquals("1 / 2", title.getText().toString());

        // The long-click menu is opened only after a page's image has a drawable, that is, after
        // it has loaded.
        waitFor(() -> shownImage(pager) != null);
        shownImage(pager).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("已成功导出到相册!", ShadowToast.getTextOfLatestToast());
        shownImage(pager).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        assertEquals("分享帖子到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_title)).getText().toString());

        // 服务器上已没有的图片: 长按什么也不做
        ArrayList<String> gone = new ArrayList<>();
        gone.add("https://image.prod.example/bbs/seed/gone.png");
        // The intent is copied from the browser's own so its other extras stay, and only the image
        // list is replaced. No assertion follows: the test passes as long as the long click throws
        // nothing.
        ViewPager broken = start(new Intent(browser.getIntent()).putStringArrayListExtra("extra_data", gone)).findViewById(R.id.viewpager);
        broken.getChildAt(0).findViewById(R.id.imageView).performLongClick();
    }

    @Test
    public void underReviewViewUrgesAndSurvivesReload() {
        logIn("chuntian");
        CommunityPostDetailActivity detail = open(106);
        // The under-review view is added only after loading, so the test polls until it can be
        // found.
        waitFor(() -> detail.findViewById(R.id.rl_checking) != null);
        View checking = detail.findViewById(R.id.rl_checking);
        assertEquals("帖子待审核", ((TextView) checking.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_rule).getVisibility());
        String[] tips = detail.getResources().getStringArray(R.array.post_in_checking);
        // Urging replaces the message with tips[1]. A header reload resets it to tips[0] and keeps
        // the urge button visible.
        checking.findViewById(R.id.btn_cui).performClick();
        assertEquals(tips[1], ((TextView) checking.findViewById(R.id.tv_msg)).getText().toString());

        // 下拉重新加载, 审核视图仍在
        detail.onHeaderRefresh(detail.findViewById(R.id.pull_refresh_view));
        waitFor(() -> tips[0].equals(((TextView) checking.findViewById(R.id.tv_msg)).getText().toString()));
        assertEquals(View.VISIBLE, checking.findViewById(R.id.btn_cui).getVisibility());
    }

    @Test
    public void pagingStopsAtEndsAndFloorInputMustBeInRange() {
        CommunityPostDetailActivity detail = open(130);
        ListView list = detail.findViewById(R.id.lv_post_list);
        PullToRefreshView pull = detail.findViewById(R.id.pull_refresh_view);
        waitFor(() -> floor(list, 0) == 1);
        detail.onHeaderRefresh(pull);
        // On the first page the header refresh answers with a toast at once, so no wait is needed.
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        detail.onFooterRefresh(pull);
        waitFor(() -> floor(list, 0) == 21);
        // A second footer refresh on the last page only shows a toast; the page stays at floor 21.
        detail.onFooterRefresh(pull);
        waitFor(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, floor(list, 0));

        String error = detail.getString(R.string.post_detail_floor_error);
        // Both an empty floor and 999 are rejected: the error toast shows, the dialog stays open
        // and the page does not move.
        for (String input : new String[]{"", "999"}) {
            menu(detail, "楼层直达");
            jumpTo(input);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(21, floor(list, 0));
    }

    static CommunityPostDetailActivity open(int tid) {
        // Starts the detail screen for a thread id passed as the "tid" extra.
        return (CommunityPostDetailActivity) start(new Intent(RuntimeEnvironment.getApplication(), CommunityPostDetailActivity.class).putExtra("tid", tid));
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on every call; the row is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    static int floor(ListView list, int position) {
        // Returns -1 while the row does not exist yet, so waitFor can poll before loading ends. An
        // empty label gives 0, as on section headers; otherwise "楼" is stripped and the rest
        // parsed, so "21楼" gives 21.
        if (list.getAdapter().getCount() <= position) return -1;
        String floor = text(list, position, R.id.tv_floor);
        return floor.isEmpty() ? 0 : Integer.parseInt(floor.replace("楼", ""));
    }

    /** The text of a view in a row of the list. */
    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Opens the top-right menu and picks the item with this label. */
    static void menu(Activity detail, String label) {
        detail.findViewById(R.id.btn_menu).performClick();
        // The menu is the latest popup window shown in the application. An AssertionError names
        // the label when no item matches.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (label.equals(((TextView) item.findViewById(R.id.text_name)).getText().toString())) {
                items.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static void jumpTo(String floor) {
        // Types into the latest dialog, which must be the floor-jump dialog opened just before,
        // and confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_edt)).setText(floor);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    private static ImageView shownImage(ViewPager pager) {
        // Returns the first pager child whose image has a drawable, or null while none has loaded.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.imageView);
            if (image.getDrawable() != null) return image;
        }
        return null;
    }
}
