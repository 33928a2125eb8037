/*
 * Checks the vote block on a vote thread's first floor: the option list, the single- and
 * multiple-choice rules, submitting, the results shown afterwards and a closed vote. The vote
 * helper finds a view first in the block's root and then in each rendered row of the options list,
 * because the header title, checkboxes and buttons sit in list rows. Tests wait for both the first
 * floor and the vote view, since the block fills in after the floor has loaded.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evnotra.freezing.ui.bbs.PostDetailTest.floor;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.open;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.row;
import static com.evnotra.freezing.ui.bbs.PostDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A vote thread's first floor: options, voting, the results and the reply after voting. */
public class PostVoteTest extends AppTestBase {

    @Test
    public void votesThenShowsResultsAndOpensReplyWithChoice() {
        logIn("xiaoyu");
        CommunityPostDetailActivity detail = open(104);
        ListView list = detail.findViewById(R.id.lv_post_list);
        // The submit button appears only while this account has not yet voted, so its presence
        // means the voting form is shown.
        waitFor(() -> floor(list, 0) == 1 && null != vote(list, R.id.vote_sure_btn));
        ListView options = vote(list, R.id.listview);
        // Row 0 of the options list is the header holding the vote type, so the options start at
        // row 1.
        assertEquals(detail.getString(R.string.vote_type_single), text(options, 0, R.id.vote_header_title_txt));
        // 单选: 先点第二项再点第一项, 第二项被取消; 第一项取消后再选上, 投出的是第一项
        CheckBox first = options.getAdapter().getView(1, null, options).findViewById(R.id.cb_option);
        CheckBox second = options.getAdapter().getView(2, null, options).findViewById(R.id.cb_option);
        assertEquals("鲜胚移植", first.getText().toString());
        second.performClick();
        first.performClick();
        first.performClick();
        first.performClick();
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());

        // With cb_reply ticked, a successful vote also opens the reply screen with the chosen
        // option's text already typed.
        vote(list, R.id.cb_reply).performClick();
        vote(list, R.id.vote_sure_btn).performClick();
        // The vote is sent asynchronously, so the success toast is polled for rather than read
        // once.
        waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
        Activity reply = next(detail);
        assertEquals("鲜胚移植", ((EditText) reply.findViewById(R.id.post_reply_content_edt)).getText().toString());

        // The voted list replaces the submit button once the vote is accepted, and its first line
        // numbers the choice.
        waitFor(() -> null != vote(list, R.id.voted_listview));
        assertEquals("1. 鲜胚移植", text(vote(list, R.id.voted_listview), 0, R.id.voted_content_txt));
        assertNull(vote(list, R.id.vote_sure_btn));
        // 此前 chuntian 投了第二项, banzhu 投了第一项
        String[] shown = {"2票 66.6%", "1票 33.3%", "0票 0.0%"};
        // The result rows index from 0, unlike the voting form, whose row 0 is the header.
        ListView results = vote(list, R.id.listview);
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(results, i, R.id.vote_result_votes_txt) + " " + text(results, i, R.id.vote_result_percent_txt));
        }
    }

    @Test
    public void voteNeedsAChoiceWithinMaximumAndClosedVoteShowsResults() {
        logIn("haoyunlai");
        CommunityPostDetailActivity multiple = open(141);
        ListView list = multiple.findViewById(R.id.lv_post_list);
        waitFor(() -> floor(list, 0) == 1 && null != vote(list, R.id.vote_sure_btn));
        ListView options = vote(list, R.id.listview);
        // The multiple-choice header takes the maximum number of choices, here "2", as its format
        // argument.
        assertEquals(multiple.getString(R.string.vote_type_multiple, "2"), text(options, 0, R.id.vote_header_title_txt));
        // Submitting with nothing checked shows an alert dialog, not a toast, and sends nothing.
        vote(list, R.id.vote_sure_btn).performClick();
        assertEquals(multiple.getString(R.string.vote_submit_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Checking options 1 to 3 picks three, one more than the maximum, so the next submit must
        // be refused.
        for (int i = 1; i <= 3; i++) {
            options.getAdapter().getView(i, null, options).findViewById(R.id.cb_option).performClick();
        }
        vote(list, R.id.vote_sure_btn).performClick();
        assertEquals(multiple.getString(R.string.vote_type_multiple_max_choose, "2"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 取消第三项, 投出前两项
        options.getAdapter().getView(3, null, options).findViewById(R.id.cb_option).performClick();
        vote(list, R.id.vote_sure_btn).performClick();
        waitFor(() -> null != vote(list, R.id.voted_listview));
        // Two choices are counted once each out of two: 1/2 gives 50.0% for both, and the other
        // two options show 0.
        String[] shown = {"1票 50.0%", "1票 50.0%", "0票 0.0%", "0票 0.0%"};
        ListView results = vote(list, R.id.listview);
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(results, i, R.id.vote_result_votes_txt) + " " + text(results, i, R.id.vote_result_percent_txt));
        }

        CommunityPostDetailActivity closed = open(142);
        ListView closedList = closed.findViewById(R.id.lv_post_list);
        // A closed vote must show its end-time line and no submit button, even for an account that
        // has not voted.
        waitFor(() -> floor(closedList, 0) == 1 && null != vote(closedList, R.id.vote_result_end_time_txt));
        assertTrue(((TextView) vote(closedList, R.id.vote_result_end_time_txt)).getText().toString().startsWith("投票已于"));
        assertNull(vote(closedList, R.id.vote_sure_btn));
    }

    /** A view of the vote shown on the first floor: its lists, or a header or footer view of the options list. */
    private static <T extends View> T vote(ListView list, int id) {
        ViewGroup voteLayout = row(list, 0).findViewById(R.id.fl_vote);
        // This returns null while the vote layout has not been inflated yet, which lets callers
        // poll for it with waitFor.
        if (voteLayout.getChildCount() == 0) return null;
        View root = voteLayout.getChildAt(0);
        T found = root.findViewById(id);
        ListView options = root.findViewById(R.id.listview);
        // The search stops at the first rendered row holding the id and returns null if none holds
        // it.
        for (int i = 0; found == null && i < options.getAdapter().getCount(); i++) {
            found = options.getAdapter().getView(i, null, options).findViewById(id);
        }
        return found;
    }
}
