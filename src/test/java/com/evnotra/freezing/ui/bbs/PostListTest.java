/*
 * Drives the forum tab's thread list and the essence list it opens, checking each against replies
 * from the stub server. Each test builds or starts an activity and uses waitFor until the
 * asynchronous load fills the list. It then reads rows by rendering them through the list's
 * adapters. The helpers assume each list lives in an OvulationPullDownView and has a
 * HeaderViewListAdapter. So row positions count from the wrapped adapter, while header and footer
 * positions count from the whole adapter. The last test only leaves time for replies that arrive
 * after its activity is destroyed.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.entity.CommunityThreadListParcelable;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.other.MainActivity;
import com.evnotra.freezing.ui.other.WelcomeActivity;
import com.evnotra.freezing.widget.OvulationPullDownView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tab's thread list (board 2476) and the essence list it opens. */
public class PostListTest extends AppTestBase {

    @Test
    public void threadListSortsPagesAndOpensThread() {
        // Logging in before any activity is built means every request the screens below send runs
        // as this account.
        logIn("banzhu");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Once the permission prompt is answered, next returns the activity the welcome screen
        // starts, which holds the forum list.
        answerPermissions(welcome, true);
        Activity main = next(welcome);
        ListView list = listOf(main);
        // More than two rows is needed because positions 0 and 1 are the pinned and essence rows
        // asserted below.
        waitFor(() -> posts(list).getCount() > 2);
        // 头部: 轮播广告, 其后是本版块的文字广告
        ViewGroup header = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
        assertTrue(text(header).contains("【必读】新手试管全流程"));
        // Tapping the block's second child must start an activity whose tid extra is 102.
        header.getChildAt(1).performClick();
        assertEquals(102, shadowOf(main).getNextStartedActivity().getIntExtra("tid", 0));
        // 下翻时发帖按钮隐藏, 上翻时回来
        View compose = main.findViewById(R.id.community_post);
        // Scrolling 300 px down and then back exercises both directions, and waitFor covers the
        // delay before the visibility changes.
        list.scrollListBy(300);
        waitFor(() -> compose.getVisibility() == View.GONE);
        list.scrollListBy(-300);
        waitFor(() -> compose.getVisibility() == View.VISIBLE);
        // 置顶帖在前, 其后是精华区块
        assertTrue(text(row(list, 0)).contains("【版规】"));
        assertTrue(text(row(list, 1)).contains("精华\n2篇"));

        // The title opens a sort dialog, and picking hot posts must rename the title and reload
        // the list.
        TextView title = main.findViewById(R.id.tv_title);
        title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hot_post).performClick();
        assertEquals("最热门帖", title.getText().toString());
        CommunityPostAdapter before = posts(list);
        // The wait checks for a different adapter object as well as the count, so the rows of the
        // previous order cannot satisfy it.
        waitFor(() -> posts(list) != before && posts(list).getCount() > 2);
        // 最热 (回复×10+浏览): 102 在 130 之前, 而最新发表时二者都不在前面
        assertTrue(text(row(list, 2)).contains("试管三年终于好孕"));
        assertTrue(text(row(list, 3)).contains("促排打卡楼"));

        // 下一页只添加第一页没有的帖子 (置顶与精华行之后)
        int firstPage = posts(list).getCount();
        Set<Integer> tids = new HashSet<>();
        for (int i = 2; i < firstPage; i++) tids.add(((CommunityThreadListParcelable) posts(list).getItem(i)).getTid());
        // The footer is the whole adapter's last view, and tapping it loads the next page. A
        // repeated tid makes tids.add return false and fails the assert.
        footer(list).performClick();
        waitFor(() -> posts(list).getCount() > firstPage);
        for (int i = firstPage; i < posts(list).getCount(); i++) {
            assertTrue(tids.add(((CommunityThreadListParcelable) posts(list).getItem(i)).getTid()));
        }

        // 打开的帖子标题变为已读颜色
        View normal = row(list, 2);
        TextView subject = normal.findViewById(R.id.community_listview_item_title);
        assertEquals(main.getResources().getColor(R.color.post_list_subject_not_read), subject.getCurrentTextColor());
        normal.performClick();
        assertEquals(CommunityPostDetailActivity.class, next(main).getClass());
        subject = row(list, 2).findViewById(R.id.community_listview_item_title);
        assertEquals(main.getResources().getColor(R.color.post_list_subject_readed), subject.getCurrentTextColor());
    }

    @Test
    public void essenceListEndsSortsOpensAndComposes() {
        // This test starts the main screen directly, without a login, and opens the essence list
        // through tv_all1 in the essence row.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView threads = listOf(main);
        waitFor(() -> posts(threads).getCount() > 2);
        row(threads, 1).findViewById(R.id.tv_all1).performClick();
        Activity essence = next(main);
        ListView list = listOf(essence);
        // The board's essence list holds exactly two posts, so its first page already holds
        // everything.
        waitFor(() -> adapter(list).getCount() == 2);
        // 首页已含全部精华: 显示加载完成, 上拉不再请求
        TextView footerText = footer(list).findViewById(R.id.pulldown_footer_text);
        assertEquals("加载完成", footerText.getText().toString());
        // The footer text is read again after the tap, so a new request changing the footer state
        // would fail the second assert.
        footer(list).performClick();
        assertEquals("加载完成", footerText.getText().toString());

        // The count stays the same across orders, so each wait checks which post is on top
        // instead.
        sortBy(essence, R.id.rb_new_post);
        waitFor(() -> adapter(list).getCount() > 0 && text(row(list, 0)).contains("促排期间饮食清单"));
        sortBy(essence, R.id.rb_most_view);
        waitFor(() -> adapter(list).getCount() > 0 && text(row(list, 0)).contains("试管三年终于好孕"));

        // performItemClick positions include the headers, so the first wrapped row sits at
        // getHeaderViewsCount.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(essence).getNextStartedActivity();
        assertEquals(102, opened.getIntExtra("tid", 0));
        essence.findViewById(R.id.btn_sendpost).performClick();
        Intent compose = shadowOf(essence).getNextStartedActivity();
        assertEquals(CommunitySendPostNewActivity.class.getName(), compose.getComponent().getClassName());
        // The compose intent carries the board as a CommunityPoTheme, and its fid must be this
        // board's 2476.
        assertEquals(2476, ((CommunityPoTheme) compose.getSerializableExtra("extra_data_2")).fid);
    }

    /** A board with 21 essence posts: the next page shows, and a new order empties the list until its reply. */
    @Test
    public void essenceListShowsTheNextPageAndEmptiesOnANewOrder() throws Exception {
        logIn("banzhu");
        // The stub server's thread map is read by reflection, so each new post can be flagged with
        // digest 1 right after it is created.
        Map<Integer, JsonObject> threads = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "forum"), "threads");
        for (int i = 1; i <= 21; i++) {
            ArrayMap<String, String> post = new ArrayMap<>(3);
            post.put("fid", "2200");
            post.put("subject", "备孕精华帖第" + i + "篇");
            post.put("message", "精华内容");
            // Each post goes through the app's own HTTP client, and its tid comes from data.tid in
            // the JSON reply.
            String added = HttpHelper.createClient(RuntimeEnvironment.getApplication()).doPut(ApiUrls.threadAddUrl, post);
            threads.get(new JSONObject(added).getJSONObject("data").getInt("tid")).addProperty("digest", 1); // 版主加精
        }
        Activity essence = start(new Intent(RuntimeEnvironment.getApplication(), AllEssencePostListActivity.class).putExtra("extra_data", 2200));
        ListView list = listOf(essence);
        // With 21 essence posts on board 2200, the first page shows 20.
        waitFor(() -> adapter(list).getCount() == 20);
        // rows counts the header and footer views, so getCount minus rows is the data count: 20
        // after the first page and 21 after the next.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        footer(list).performClick();
        waitFor(() -> list.getCount() == rows + 21);
        sortBy(essence, R.id.rb_most_view);
        // No wait comes before this check, so changing the order must clear the list at once,
        // leaving only the header and footer views.
        assertEquals(rows, list.getCount());
    }

    /** Leaving the forum tab while its lists load: the replies that come later are dropped. */
    @Test
    public void repliesAfterLeavingAreDropped() {
        // The main screen runs through its whole lifecycle at once, so its forum requests answer
        // after it is destroyed.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        // waitFor spins for three seconds of wall-clock time so those late replies get processed;
        // the test passes if none of them throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void sortBy(Activity essence, int radioId) {
        // The sort choices are in a popup window opened by the title's right button, and the
        // application's latest popup is taken.
        essence.findViewById(R.id.btn_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radioId).performClick();
    }

    private static ListView listOf(Activity activity) {
        // Both screens keep their list inside an OvulationPullDownView under the id
        // community_list.
        return ((OvulationPullDownView) activity.findViewById(R.id.community_list)).getListView();
    }

    private static ListAdapter adapter(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static CommunityPostAdapter posts(ListView list) {
        // Only the forum list wraps a CommunityPostAdapter; on the essence list this cast would
        // fail, so those tests use adapter instead.
        return (CommunityPostAdapter) adapter(list);
    }

    /** A row of the wrapped adapter, rendered as the list renders it. */
    private static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    private static View footer(ListView list) {
        // The last position of the header-aware adapter is the footer view when one is added.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View v) {
        // Text is gathered depth first, with a space after each child, and a non-text leaf adds
        // nothing. So "精华\n2篇" matches only when one TextView holds both lines.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return b.toString();
    }
}
