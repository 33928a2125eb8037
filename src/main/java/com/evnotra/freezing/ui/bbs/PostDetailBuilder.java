/*
 * Binds one floor of a thread into a recycled list row on the thread detail screen. The activity
 * sets post, fid, vote, the header index and the flags; the list then calls onCreateView and
 * onUpdateView for each row. onUpdateView resets every dynamic part of a row on each bind, because
 * rows are reused. Message content comes from bindMessages, while the vote view and the ad
 * displayer are single long-lived views that attach() moves to whichever row shows them. Clicks go
 * back to the activity for joining, editing, reporting and loading all recommended replies, and to
 * OnCollectPostClicked for collecting.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.entity.Advertise;
import com.evnotra.freezing.entity.PoPost;
import com.evnotra.freezing.entity.PoPostData;
import com.evnotra.freezing.entity.PoVote;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.AutoScrollADDisplayer;

import java.util.ArrayList;

/**
 * 帖子详情楼层视图
 * Row 0 is the thread's first floor when showFirstFloor is set: subject, vote and event entry.
 * The row at the header index closes the first-floor block with the collect button and the ad.
 */
public class PostDetailBuilder extends BaseViewCreator<PoPostData> {
    // 浏览模式 1-全部 2-只看楼主 5-倒序
    public int seeMode = 1;
    /**
     * While false, no row counts as the first-floor block, so subject, vote and join never show.
     */
    public boolean showFirstFloor = false;
    public CommunityVoteItemView.OnVoteListener voteListener = null;
    /**
     * A new object here makes the next bind of the top row rebuild the vote view.
     */
    public PoVote vote = null;

    private CommunityPostDetailActivity activity;
    private int threadId;
    private int fid;
    private PoPost post;
    /**
     * Once true, the link to all recommended replies is hidden on every row.
     */
    private boolean compactRecommend = false;
    /**
     * -1 matches no position, so the collect bar and the ad stay hidden until the activity sets a
     * real index.
     */
    private int headerIndex = -1;
    private OnCollectPostClicked onCollectPostClicked;
    /**
     * Created the first time the header row binds and reused afterwards, so the ad is looked up
     * once per builder.
     */
    private AutoScrollADDisplayer adDisplayer;
    // The vote view is built once per loaded vote, so checked options survive row recycling.
    private PoVote shownVote;
    /**
     * The view built for shownVote, reattached on every bind of the top row.
     */
    private View voteView;

    public PostDetailBuilder(CommunityPostDetailActivity activity, int threadId) {
        this.activity = activity;
        this.threadId = threadId;
    }

    public void setOnCollectPostClicked(OnCollectPostClicked onCollectPostClicked) {
        this.onCollectPostClicked = onCollectPostClicked;
    }

    public void setPost(PoPost post) {
        this.post = post;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setCompactRecommend(boolean compactRecommend) {
        this.compactRecommend = compactRecommend;
    }

    public void setHeaderIndex(int headerIndex) {
        this.headerIndex = headerIndex;
    }

    public Advertise getAdvertise() {
        // Null until the header row has been bound once, and also when no ad matched.
        return null == adDisplayer ? null : adDisplayer.getAdvertise();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, int position, PoPostData data) {
        return inflater.inflate(R.layout.l_post_detail_item, null);
    }

    @Override
    public void onUpdateView(View view, final int position, final PoPostData data) {
        // Example: with showFirstFloor true, position 0 gets the subject, vote and join parts and
        // position 1 never does; with it false, no position does.
        boolean isTop = showFirstFloor && 0 == position;
        // Decides between showing edit and report for this floor.
        boolean isMine = data.authorid == PreferenceManager.getInstance().getUid();

        TextView classTitle = ViewUtil.findView(view, R.id.tv_class_title);
        // Visibility and text are set on every bind, so a recycled row never keeps another floor's
        // label.
        classTitle.setVisibility(TextUtils.isEmpty(data.getClassTitle()) ? View.GONE : View.VISIBLE);
        classTitle.setText(data.getClassTitle());
        TextView subject = ViewUtil.findView(view, R.id.tv_subject);
        subject.setVisibility(isTop && null != post ? View.VISIBLE : View.GONE);
        // Set even when hidden, so a recycled row never shows a stale subject.
        subject.setText(null == post ? "" : post.subject);
        ((TextView) ViewUtil.findView(view, R.id.tv_author)).setText(data.author);
        // Recommended replies and the best answer are copies with floor 0 and show no floor.
        ((TextView) ViewUtil.findView(view, R.id.tv_floor)).setText(data.floor > 0 ? data.floor + "楼" : "");
        ((TextView) ViewUtil.findView(view, R.id.tv_time)).setText(DateUtil.formatRelativeTime(data.timestamp));
        bindMessages((LinearLayout) ViewUtil.findView(view, R.id.ll_content), data);

        // 投票: options while the vote is open and not yet voted, results otherwise.
        ViewGroup voteLayout = ViewUtil.findView(view, R.id.fl_vote);
        // Cleared on every bind; only the top row gets the vote view back.
        voteLayout.removeAllViews();
        if (isTop && null != vote && null != vote.data) {
            // Compared by identity, not equals. The same PoVote object reuses voteView, so options
            // the user ticked stay ticked when the row scrolls away and back.
            if (vote != shownVote) {
                shownVote = vote;
                // Expiration 0 means no end. Example: expiration 1000 and server_time 1001 is
                // ended; server_time 1000 is still open, because the test is strictly greater.
                boolean isEnd = 0L != vote.data.expiration && vote.data.server_time > vote.data.expiration;
                if (!isEnd && !CommonUtils.isNotEmpty(vote.data.pollvoter)) {
                    CommunityVoteItemView voteItemView = new CommunityVoteItemView(activity, vote, true);
                    voteItemView.listener = voteListener;
                    voteView = voteItemView.getRootView();
                } else {
                    voteView = new VoteResultView(activity, vote).getRootView();
                }
            }
            // Runs even when the view was built for the top row bound earlier, moving it here.
            attach(voteLayout, voteView);
        }

        // 活动帖报名入口
        View join = ViewUtil.findViewAndSetClick(view, R.id.btn_join, v -> {
            Intent intent = IntentNavigator.createIntent(activity, CommunityJoinActivity.class);
            intent.putExtra("extra_data", threadId);
            activity.startActivity(intent);
        });
        // Only the top row of an event thread (special 4) shows the join button.
        join.setVisibility(isTop && null != post && 4 == post.special ? View.VISIBLE : View.GONE);

        // Only the row carrying the recommendation total offers the full list, until it is shown.
        TextView moreRecommend = ViewUtil.findViewAndSetClick(view, R.id.tv_more_recommend, v -> activity.refreshPostList());
        // Example: compactRecommend false and recommondReplyCount 5 shows 查看全部5条推荐回复, and tapping
        // it makes the activity reload the post list.
        moreRecommend.setVisibility(!compactRecommend && data.recommondReplyCount > 0 ? View.VISIBLE : View.GONE);
        moreRecommend.setText("查看全部" + data.recommondReplyCount + "条推荐回复");

        // 自己的楼层可编辑,别人的楼层可举报
        ViewUtil.findViewAndSetClick(view, R.id.tv_edit, v -> IntentNavigator.startEditPost(activity, threadId, data.pid,
                data.message, data.isFirstFloor() && null != post ? post.subject : "", false, position)).setVisibility(isMine ? View.VISIBLE : View.GONE);
        ViewUtil.findViewAndSetClick(view, R.id.tv_report, v -> IntentNavigator.startPostReport(activity, threadId, fid, data.pid))
                .setVisibility(isMine ? View.GONE : View.VISIBLE);

        // 首楼区块的末行: 收藏和广告
        ViewGroup adLayout = ViewUtil.findView(view, R.id.fl_ad);
        // Cleared on every bind, so the ad displayer appears only in the current header row.
        adLayout.removeAllViews();
        // The collect bar shows only on the header row, although the click listener is set on
        // every row.
        ViewUtil.findView(view, R.id.ll_header).setVisibility(headerIndex == position ? View.VISIBLE : View.GONE);
        ViewUtil.findViewAndSetClick(view, R.id.btn_collect, v -> {
            if (null != onCollectPostClicked) onCollectPostClicked.onCollectPostClicked();
        });
        if (headerIndex == position) {
            if (null == adDisplayer) {
                adDisplayer = new AutoScrollADDisplayer(activity);
                adDisplayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The place depends on the board: fid 1929 uses threadDetail_ivf, any other fid
                // threadDetail. showAdvertise hides the displayer when no ad of that place and fid
                // has images.
                EfApplication.getInstance().showAdvertise(adDisplayer, 1929 == fid ? "threadDetail_ivf" : "threadDetail", fid);
            }
            // Attached on every bind of the header row, even when the displayer is hidden.
            attach(adLayout, adDisplayer);
        }
    }

    /**
     * Text parts become text rows and image parts image rows. An image opens the browser over this
     * floor's images, with the post and thread id for saving and sharing.
     */
    private void bindMessages(LinearLayout contentLayout, PoPostData data) {
        // Cleared first, because rows are reused.
        contentLayout.removeAllViews();
        // A floor with a null message shows no content at all.
        if (null == data.message) return;
        // All image urls are collected before any view is made, so each click can pass the whole
        // floor's list together with its own index.
        final ArrayList<String> images = new ArrayList<>();
        for (PoPostData.PostMessage message : data.message) {
            if ("img".equals(message.type)) images.add(message.content);
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        for (final PoPostData.PostMessage message : data.message) {
            if ("img".equals(message.type)) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.l_post_detail_img, contentLayout, false);
                ImageDisplayBuilder.create().setUrl(message.content).setLoadingImage(R.drawable.community_zhanweitu)
                        .setFailImage(R.drawable.community_zhanweitu).display(imageView);
                imageView.setOnClickListener(v -> {
                    Intent intent = IntentNavigator.createIntent(activity, ImageBrowerActivity.class);
                    intent.putStringArrayListExtra("extra_data", images);
                    // Example: with images [a, b, c], tapping b opens the browser at index 1.
                    intent.putExtra("extra_data_2", images.indexOf(message.content));
                    intent.putExtra("extra_data_3", post);
                    intent.putExtra("extra_data_4", threadId);
                    activity.startActivity(intent);
                });
                contentLayout.addView(imageView);
            } else if (!TextUtils.isEmpty(message.content)) {
                TextView textView = (TextView) inflater.inflate(R.layout.l_post_detail_text, contentLayout, false);
                textView.setText(message.content);
                contentLayout.addView(textView);
            }
        }
    }

    /**
     * One view object is shown by whichever recycled row needs it, so it leaves its old row first.
     */
    private void attach(ViewGroup parent, View child) {
        // A View can have only one parent, and addView throws for a child that already has one, so
        // the child is removed from its old row first.
        if (null != child.getParent()) ((ViewGroup) child.getParent()).removeView(child);
        parent.addView(child);
    }

    public interface OnCollectPostClicked {
        void onCollectPostClicked();
    }
}
