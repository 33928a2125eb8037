/*
 * Checks replying to a thread from its detail screen, quoting a floor through a web link, refusing
 * empty or short replies, and sending the images left in the reply composer. The detail helpers
 * open, floor and row come from PostDetailTest, and album and give come from SendPostTest. A reply
 * flows from the detail screen to the reply screen. send types the text, taps the title button and
 * waits for the screen to finish. The result then goes back with give, or a fresh detail screen is
 * opened, and message reads the last floor's text.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.util.WebUrlHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.evnotra.freezing.ui.bbs.PostDetailTest.floor;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.open;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.row;
import static com.evnotra.freezing.ui.bbs.SendPostTest.album;
import static com.evnotra.freezing.ui.bbs.SendPostTest.give;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reply and quote reply from the detail screen, and the reply composer's images. */
public class PostReplyTest extends AppTestBase {

    @Test
    public void replyReloadsDetailAndQuoteReplyCarriesQuote() {
        logIn("xiaoyu");
        CommunityPostDetailActivity detail = open(108);
        ListView list = detail.findViewById(R.id.lv_post_list);
        // Floor number 1 in row 0 shows that the thread's first page has loaded.
        waitFor(() -> floor(list, 0) == 1);
        detail.findViewById(R.id.btn_reply).performClick();
        Activity reply = next(detail);
        assertEquals("回复", ((TextView) reply.findViewById(R.id.tv_title)).getText().toString());
        // The nanoTime suffix makes the text unique, so an earlier reply on the same stub thread
        // cannot match.
        String text = "取卵后胀一两天正常,多喝水多休息 " + System.nanoTime();
        send(reply, text);
        // The toast is checked before the result reaches the detail screen; it is shown when the
        // reply screen finishes.
        assertEquals("已回复至最后一楼", ShadowToast.getTextOfLatestToast());
        // Handing the reply screen's result to the detail screen must reload it, and the new text
        // must then be in the last row.
        give(detail, reply);
        waitFor(() -> message(list, list.getAdapter().getCount() - 1).contains(text));

        // 网页发起的引用回复
        WebUrlHandler.handleUrl(detail, null, "fkzr://{\"type\":\"goToThreadReply\",\"tid\":108,\"pid\":5021,\"quote\":\"昨天取卵,今天肚子有点胀\"}");
        Activity quote = next(detail);
        assertEquals("引用回复", ((TextView) quote.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("昨天取卵,今天肚子有点胀", ((TextView) quote.findViewById(R.id.post_reply_quote_tv)).getText().toString());
        String quoteText = "我也是这样,第三天就好了 " + System.nanoTime();
        send(quote, quoteText);
        // A fresh detail screen is opened instead of passing a result back, so the quote reply is
        // checked against what the server stored.
        ListView reloaded = open(108).findViewById(R.id.lv_post_list);
        waitFor(() -> message(reloaded, reloaded.getAdapter().getCount() - 1).contains(quoteText));
        // The quoted block is rendered before the reply text in ll_content, so the joined text
        // must begin with the byline text asserted here.
        assertTrue(message(reloaded, reloaded.getAdapter().getCount() - 1).startsWith("xiaoyu 发表于"));
    }

    @Test
    public void emptyOrShortReplyIsRefused() {
        // No login is done here: the reply screen is started straight on thread 108, with the tid
        // under extra_data_2.
        Activity reply = start(new Intent(RuntimeEnvironment.getApplication(), CommunityPostReplyActivity.class).putExtra("extra_data_2", 108));
        EditText content = reply.findViewById(R.id.post_reply_content_edt);
        // Whitespace alone counts as empty. A non-empty text that is too short gets a different
        // toast, and the screen stays open in both cases.
        content.setText("   ");
        reply.findViewById(R.id.btn_title_right).performClick();
        assertEquals(reply.getString(R.string.post_null_content), ShadowToast.getTextOfLatestToast());
        content.setText("肚子胀");
        reply.findViewById(R.id.btn_title_right).performClick();
        assertEquals(reply.getString(R.string.post_reply_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void replySendsComposerImagesLeftAfterDeletingOneInBrowser() throws Exception {
        logIn("xiaoyu");
        Activity reply = start(new Intent(RuntimeEnvironment.getApplication(), CommunityPostReplyActivity.class).putExtra("extra_data_2", 109));
        // 相册选回三张图
        ArrayList<String> paths = new ArrayList<>(album(3));
        // The album's pick comes back as an activity result, with the three paths under
        // extra_data.
        shadowOf(reply).callOnActivityResult(3021, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_data", paths));
        GridView thumbs = reply.findViewById(R.id.brainheroall);
        // Tapping the second thumbnail opens the browser on it, so its title reads "2 / 3".
        thumbs.getAdapter().getView(1, null, thumbs).findViewById(R.id.community_sendpost_photo_item_1).performClick();
        Activity browser = next(reply);
        assertEquals("2 / 3", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        // The browser's right title button removes the shown image and finishes the browser.
        browser.findViewById(R.id.btn_title_right).performClick();
        assertTrue(browser.isFinishing());
        // 结果跨进程传回, 是一份拷贝
        Parcel parcel = Parcel.obtain();
        shadowOf(browser).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(reply).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), Intent.CREATOR.createFromParcel(parcel));

        String text = "降调期间的记录表,给大家参考 " + System.nanoTime();
        send(reply, text);
        ListView list = open(109).findViewById(R.id.lv_post_list);
        waitFor(() -> message(list, list.getAdapter().getCount() - 1).contains(text));
        // The ImageViews of the new floor are counted: three picked minus one deleted must leave
        // two.
        ViewGroup content = row(list, list.getAdapter().getCount() - 1).findViewById(R.id.ll_content);
        int images = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) images++;
        }
        assertEquals(2, images);
    }

    private static void send(Activity reply, String text) {
        ((EditText) reply.findViewById(R.id.post_reply_content_edt)).setText(text);
        reply.findViewById(R.id.btn_title_right).performClick();
        // The reply screen finishes only after the server accepts the reply, so waitFor here
        // covers the request.
        waitFor(reply::isFinishing);
    }

    private static String message(ListView list, int position) {
        // Only direct TextView children of ll_content are joined, with no separator, so images and
        // nested views add nothing.
        StringBuilder b = new StringBuilder();
        ViewGroup content = row(list, position).findViewById(R.id.ll_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) b.append(((TextView) content.getChildAt(i)).getText());
        }
        return b.toString();
    }
}
