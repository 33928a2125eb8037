/*
 * Shows one forum thread as a pull-to-refresh list of floors. onCreate reads the thread id and an
 * optional floor or reply pid from the intent, then loadPosts or loadFloor fetches from
 * postListUrl. handlePostResult routes each response either to the under-review screen or to
 * bindPost, which puts together the row list for the adapter and PostDetailBuilder. The fields
 * page, floor, seeMode, totalPages and totalFloors are shared paging state: bindPost rewrites them
 * from every response, and the header and footer pulls step them before reloading. Liking,
 * collecting, sharing, copying the link, jumping to a floor and urging a review are separate
 * requests started from buttons and the top menu.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareCrazy;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.AdStatistics;
import com.evnotra.freezing.entity.Advertise;
import com.evnotra.freezing.entity.BaseFiled;
import com.evnotra.freezing.entity.PoPost;
import com.evnotra.freezing.entity.PoPostData;
import com.evnotra.freezing.entity.PoVote;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.GsonRequestCallBack;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.LoadingDialog;
import com.evnotra.freezing.widget.OvulationPullDownView;
import com.evnotra.freezing.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Header and footer pulls on PullToRefreshView are forwarded to onRefresh and onMore, which hold
 * the paging logic, while onClick handles every button wired in initViews and showCheckingView.
 */
public class CommunityPostDetailActivity extends FragmentActivity implements View.OnClickListener, OvulationPullDownView.OnPullDownListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView pullRefreshView = null;
    private ListView postListView = null;
    private CommonAdapter<PoPostData> postAdapter = null;
    private PostDetailBuilder detailBuilder = null;
    private RelativeLayout refreshLayout = null;
    private ImageView refreshImage = null;
    private ImageView guessLikeImage = null;
    private Animation loadingAnimation = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Last parsed thread from the server; it stays null until a load succeeds, and most user
     * actions return early while it is null.
     */
    private PoPost post = null;
    /**
     * One-based page number, sent only while floor is 0; bindPost overwrites it with the page the
     * server reports.
     */
    private int page = 1;
    /**
     * When nonzero, requests ask for a 20-floor window by tofloor instead of a page; bindPost
     * resets it to the floor of the first row after every load.
     */
    private int floor = 0;
    /**
     * Ceiling of post.count divided by post.limit, computed in bindPost and checked by onMore in
     * page mode.
     */
    private int totalPages;
    /**
     * Total floor count from the last response, used as the upper bound by onMore in floor mode
     * and by the floor dialog.
     */
    private int totalFloors;
    // 浏览模式 1-全部 2-只看楼主 5-倒序,默认全部
    private int seeMode = 1;
    /**
     * When true, bindPost hides the guess-you-like hint once the loaded page is only the current
     * user's own first floor.
     */
    private boolean fromSendPost = false;
    private boolean fromThesis = false;
    private boolean loadFirstPage = true;
    /**
     * Thread id from the "tid" extra, 0 if the extra is absent; every request sends it.
     */
    private int threadId;
    private TextView replyButton;
    private Button likeButton;
    /**
     * Reply pid from the "pid" extra; nonzero makes onCreate load around that reply, and
     * urgeAuthor sends it.
     */
    private int replyPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_post_detail);
        // Reset before reading extras so that an activity without an intent still has pid 0.
        replyPid = 0;
        boolean isCheckingReply = false;
        if (getIntent() != null) {
            threadId = getIntent().getIntExtra("tid", 0);
            floor = getIntent().getIntExtra("floor", 0);
            replyPid = getIntent().getIntExtra("pid", 0);
            fromSendPost = getIntent().getBooleanExtra("fromSendPost", false);
            fromThesis = getIntent().getBooleanExtra("fromThesis", false);
            isCheckingReply = getIntent().getBooleanExtra("isCheckingReply", false);
        }
        // Must run after the extras are read, because PostDetailBuilder receives threadId here,
        // and before any load, because the loads use these views.
        initViews();
        // A reply still under review shows the review screen with no network load, treating the
        // viewer as the author so the urge button is shown.
        if (isCheckingReply) {
            showCheckingView(false, true);
        } else if (floor == 0 && replyPid == 0) {
            loadPosts(false);
        } else {
            loadFloor(floor, replyPid);
        }
    }

    /**
     * Creates the row builder and adapter, finds the views and sets this activity as their click
     * listener, and enables both header and footer pulls; everything else in the class assumes
     * these fields are set.
     */
    public void initViews() {
        loadingDialog = DialogUtil.createLoadingDialog(this, null);
        detailBuilder = new PostDetailBuilder(this, threadId);
        detailBuilder.setOnCollectPostClicked(new PostDetailBuilder.OnCollectPostClicked() {
            @Override
            public void onCollectPostClicked() {
                AnalyticsHelper.sendEvent("社区", "帖子详情页", "收藏");
                collectPost();
            }
        });

        // Rows are built by detailBuilder; bindPost replaces the adapter's data through
        // updateData.
        postAdapter = new CommonAdapter<PoPostData>(getLayoutInflater(), detailBuilder);

        ViewUtil.findViewAndSetClick(this, R.id.rl_all, this);
        ViewUtil.findViewAndSetClick(this, R.id.rl_original, this);
        ViewUtil.findViewAndSetClick(this, R.id.btn_back, this);
        ViewUtil.findViewAndSetClick(this, R.id.btn_menu, this);

        refreshLayout = (RelativeLayout) ViewUtil.findViewAndSetClick(this, R.id.rl_post_detail_refresh, this);
        refreshImage = (ImageView) ViewUtil.findViewAndSetClick(this, R.id.img_post_detail_refresh, this);
        guessLikeImage = (ImageView) ViewUtil.findView(this, R.id.img_guess_you_like);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        replyButton = (TextView) ViewUtil.findViewAndSetClick(this, R.id.btn_reply, this);
        likeButton = (Button) ViewUtil.findViewAndSetClick(this, R.id.btn_praise, this);
        likeImage = (ImageView) ViewUtil.findView(this, R.id.post_detail_like_img);
        // Retry icon: loadPosts hides it when a request starts and shows it again only from
        // onError.
        ivRefresh = ViewUtil.findViewAndSetClick(this, R.id.ivRefresh, this);

        pullRefreshView = (PullToRefreshView) ViewUtil.findView(this, R.id.pull_refresh_view);
        pullRefreshView.setPullEnable(true, true);

        postListView = (ListView) ViewUtil.findView(this, R.id.lv_post_list);
        // The guess-you-like hint is hidden the first time the user drags the list and nothing
        // shows it again.
        postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState
                        && guessLikeImage.getVisibility() == View.VISIBLE) {
                    guessLikeImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        postListView.setAdapter(postAdapter);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_all:
                // The mode switches are ignored until a thread has loaded.
                if (post == null) return;
                AnalyticsHelper.sendEvent("社区", "帖子详情页", "看全部");
                switchSeeMode(1);
                break;
            case R.id.rl_original:
                if (post == null) return;
                AnalyticsHelper.sendEvent("社区", "帖子详情页", "看楼主");
                switchSeeMode(2);
                break;
            case R.id.btn_menu:
                showTopMenu();
                break;
            case R.id.btn_back:
                // backPressedSuper runs the framework back handling, and finish then closes the
                // activity as well.
                backPressedSuper();
                finish();
                break;
            case R.id.btn_rule:
                // The rule button exists only in the review layout; showCheckingView wires it to
                // this handler.
                IntentNavigator.startPostDetail(this,37450197);
                break;
            case R.id.btn_reply:
                AnalyticsHelper.sendEvent("社区", "帖子详情页", "回复");
                Intent intent = new Intent();
                intent.setClass(this, CommunityPostReplyActivity.class);
                intent.putExtra("extra_data_2", threadId);
                // Request code 114 is handled in onActivityResult, where a reply that asks for a
                // refresh may trigger a reload.
                startActivityForResult(intent, 114);
                break;
            case R.id.ivRefresh:
                loadPosts(false);
                break;
            case R.id.btn_praise:
                AnalyticsHelper.sendEvent("社区", "帖子详情页", "点赞-主题");
                likePost();
                break;
        }
    }

    /**
     * Posts a like for the thread with tid, the first floor's pid when the list starts at floor 1,
     * first=1 and the thread's special type; no loading dialog is shown.
     */
    private void likePost() {
        if (post == null) return;
        new HttpRequester(null).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                ArrayMap<String, String> map = new ArrayMap<>(4);
                map.put("tid", String.valueOf(threadId));
                // The pid is left out when the loaded page does not start with the first floor,
                // such as a later page or a floor window.
                if (hasFirstFloor(post.data)) map.put("pid", post.data.get(0).pid + "");
                map.put("first", "1");
                map.put("special", String.valueOf(post.special));
                return HttpHelper.createClient(CommunityPostDetailActivity.this.getApplicationContext()).doPost(ApiUrls.laudUrl,map);
            }

            @Override
            public void onSuccess(String result) {
                // The count shown is the thread's count on the button plus one, for example 7
                // becomes 8. The response body is not read.
                updateLikeCount(CommonUtils.parseIntOrDefault(likeButton.getText().toString(), 0) + 1, true);
                // Floating-thumb feedback: the image fades to transparent while rising 30 pixels
                // over one second.
                likeImage.setVisibility(View.VISIBLE);
                likeImage.animate().alpha(0f).setDuration(1000);
                likeImage.animate().translationY(-30).setDuration(1000);
                DialogUtil.showToast(getBaseContext(), "赞一个");
            }

            @Override
            public void onFinally() {

            }
        });
    }

    /**
     * Shows the count as plain text and switches the left drawable between the pressed and normal
     * like icons.
     */
    private void updateLikeCount(int count, boolean liked) {
        likeButton.setText(String.valueOf(count));
        int res = liked ? R.drawable.bbs_icon_like_pressed : R.drawable.bbs_icon_like_normal;
        likeButton.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    /**
     * Resetting page and floor to 1 and 0 makes the next request a page request from the first
     * page in the new mode.
     */
    private void switchSeeMode(int newSeeMode) {
        seeMode = newSeeMode;
        page = 1;
        floor = 0;
        loadPosts(false);
    }

    /**
     * True while an urge request is in flight, so repeated taps on the urge button do not start a
     * second request; onFinally clears it.
     */
    private boolean urging = false;

    /**
     * Fetches one page, or a 20-floor window when floor is nonzero. loadMore decides which pull
     * indicator is completed and is passed inverted as needBind, so a footer load does not rebind
     * the reply and like buttons.
     */
    private void loadPosts(final boolean loadMore) {
        // Retry icon hidden and spinner overlay shown before the request; hideLoading clears the
        // spinner in onFinally.
        ivRefresh.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshImage.startAnimation(loadingAnimation);
        new HttpRequester(null).execute(this, new GsonRequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                handleResult((BaseFiled<PoPost>) result);
            }

            @Override
            public String requestHttp() {
                Map<String, String> params = new ArrayMap<>(5);
                params.put("tid", String.valueOf(threadId));
                params.put("see", String.valueOf(seeMode));
                // Floor 0 means page mode; for example floor 41 instead sends limit 20, tofloor 41
                // and isfloor 1 with no page.
                if (0 == floor) {
                    params.put("see", String.valueOf(seeMode));
                    params.put("page", String.valueOf(page));
                } else {
                    params.put("limit", String.valueOf(20));
                    params.put("tofloor", String.valueOf(floor));
                    params.put("isfloor", String.valueOf(1));
                }
                return HttpHelper.createClient(CommunityPostDetailActivity.this).doGet(ApiUrls.postListUrl, params);
            }

            public void handleResult(BaseFiled<PoPost> result) {
                ivRefresh.setVisibility(View.GONE);
                handlePostResult(result, !loadMore);
            }

            @NonNull
            @Override
            public Type responseType() {
                return new TypeToken<BaseFiled<PoPost>>() {
                }.getType();
            }

            // A failed load shows the retry icon before the default error handling runs.
            @Override
            public boolean onError(int code, String errorMsg) {
                ivRefresh.setVisibility(View.VISIBLE);
                return super.onError(code, errorMsg);
            }

            // Runs after success or failure: the list is refreshed and scrolled to the top, the
            // spinner is cleared after a short delay, and the matching pull indicator is
            // completed.
            @Override
            public void onFinally() {
                postAdapter.notifyDataSetChanged();
                postListView.setSelection(0);
                hideLoading();
                if (loadMore)
                    finishFooterRefresh();
                else
                    finishHeaderRefresh();
            }
        });
    }

    private void hideGuessLike() {
        guessLikeImage.setVisibility(View.GONE);
    }

    /**
     * After completing the header pull, the indicator label shows the last row's floor over the
     * total, for example "(20/57)".
     */
    private void finishHeaderRefresh() {
        pullRefreshView.onHeaderRefreshComplete();
        if (postAdapter.getLastData() != null && post != null)
            pullRefreshView.setSupply("(" + postAdapter.getLastData().floor + "/" + post.count + ")");
    }

    /**
     * Same floor label as finishHeaderRefresh, set after the footer pull completes.
     */
    private void finishFooterRefresh() {
        pullRefreshView.onFooterRefreshComplete();
        if (postAdapter.getLastData() != null && post != null)
            pullRefreshView.setSupply("(" + postAdapter.getLastData().floor + "/" + post.count + ")");
    }

    /**
     * A null result is ignored, but result.data is used without a check. Posts under review show
     * the review screen, with author controls only when the stored uid equals the thread author's
     * id.
     */
    private void handlePostResult(BaseFiled<PoPost> result, boolean needBind) {
        if (result == null) return;
        post = result.data;
        if (post.isInCheckStatus()) {
            showCheckingView(true, PreferenceManager.getInstance().getUid() == post.authorid);
        } else {
            bindPost(post, needBind, false);
        }
    }

    /**
     * The tips array is indexed by level % 3, so it needs at least three entries; tips[0] is the
     * author's first message. The head icon's tag holds the tap count, starting at 0.
     */
    private void showCheckingView(boolean isPost, boolean isAuthor) {
        final String[] tips = getResources().getStringArray(R.array.post_in_checking);
        // A ViewStub replaces itself when inflated, so a later call finds the inflated layout.
        ViewStub stub = ViewUtil.findView(this, R.id.vs_checking);
        // A ViewStub replaces itself when it is inflated, so a later call finds the inflated
        // rl_checking layout instead.
        View layout = null != stub ? stub.inflate() : ViewUtil.findView(this, R.id.rl_checking);
        ((TextView) ViewUtil.findView(layout, R.id.tv_title)).setText(isPost ? "帖子待审核" : "回复待审核");
        ViewUtil.findViewAndSetClick(layout, R.id.btn_back, this);
        final ImageView headIcon = (ImageView) ViewUtil.findView(layout, R.id.iv_head);
        headIcon.setTag(0);
        // The rule button is looked up on the activity, not on the review layout, and is shown
        // only to the author.
        ViewUtil.findViewAndSetClick(this, R.id.btn_rule, this).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
        final TextView msgView = (TextView) ViewUtil.findView(layout, R.id.tv_msg);
        // Non-authors see a fixed message instead of the tips array.
        msgView.setText(isAuthor ? tips[0] : "纳尼!页面居然不见了?!\n" +
                "造造审核一下,木有问题就放出来哈!");
        Button cuiBtn = (Button) ViewUtil.findViewAndSetClick(layout, R.id.btn_cui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the counter and cycles image and tip together: tag 0 becomes
                // level 1, showing image level 1 and tips[1]; the third tap wraps back to index 0.
                Integer level = CommonUtils.parseIntOrDefault(headIcon.getTag().toString(), 0) + 1;
                headIcon.setImageLevel(level % 3);
                msgView.setText(tips[level % 3]);
                headIcon.setTag(level);
                if (!urging) {
                    urgeAuthor();
                } else {
                    Log.d("test3", "已经运行,忽略");
                }
            }
        });
        cuiBtn.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
    }

    // 催一下
    private void urgeAuthor() {
        urging = true;
        new HttpRequester(null).execute(getApplicationContext(), new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                ArrayMap<String, String> map = new ArrayMap<>(2);
                map.put("tid", threadId + "");
                map.put("pid", replyPid + "");
                return HttpHelper.createClient(CommunityPostDetailActivity.this.getApplicationContext()).doPost(ApiUrls.pressUrl, map);
            }

            @Override
            public void onFinally() {
                urging = false;
                super.onFinally();
            }
            @Override
            public boolean onError(int code, String errorMsg) {
                return true;
            }
        });
    }

    /**
     * True only when the list is non-empty and its first element is non-null and marked as the
     * first floor.
     */
    private boolean hasFirstFloor(List<PoPostData> datas) {
        if (CommonUtils.isNotEmpty(datas)) {
            PoPostData data = datas.get(0);
            return null != data && data.isFirstFloor();
        }
        return false;
    }

    /**
     * Rebinds the current thread with fromRecommond true, so every recommended reply is inserted
     * and the builder is told to draw them compactly; post must already be loaded.
     */
    public void refreshPostList() {
        bindPost(post, false, true);
        postAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the displayed rows from a response. The order after the first floor is: best answer,
     * recommended replies, then the ordinary replies. titleIndex follows the position of the first
     * ordinary reply as rows are inserted before it.
     */
    private void bindPost(PoPost post, boolean needBind, boolean fromRecommond) {
        page = post.page;
        // A limit of 0 is replaced by 20 before dividing. For example, count 57 with limit 20
        // gives 2 pages plus 1 for the remainder, so 3 pages.
        if (post.limit == 0) post.limit = 20;
        totalPages = post.count / post.limit;
        if (post.count % post.limit != 0) totalPages += 1;
        totalFloors = post.count;
        detailBuilder.seeMode = seeMode;
        // The builder receives the thread itself only in the all-floors mode.
        if (1 == seeMode)
            detailBuilder.setPost(post);
        // Rows are inserted into a copy, so post.data keeps only the server's floors.
        List<PoPostData> posts = new ArrayList<>();
        posts.addAll(post.data);
        // Starts at 0 when the first floor is the first row, and -1 when there is no first floor.
        int titleIndex = hasFirstFloor(posts) ? 0 : -1;
        // When the loaded page is a single row written by the current user in a thread with a
        // nonzero fid, the builder gets the fid, and after sending a post the guess-you-like hint
        // is hidden.
        if (null != this.post && 0 != this.post.fid) {
            PoPostData firstFloorData
                    = 1 == posts.size() ? posts.get(0) : null;
            if (null != firstFloorData
                    && posts.get(0).authorid == PreferenceManager.getInstance().getUid()) {
                detailBuilder.setFid(this.post.fid);
                if (fromSendPost) {
                    hideGuessLike();
                }
            }
        }

        // The "全部回复" label goes on the first ordinary reply before any insertion, so it stays on
        // that row as rows are added ahead of it.
        if (posts.size() > 1 && hasFirstFloor(posts)) {
            posts.get(1).setClassTitle("全部回复");
        }
        detailBuilder.setCompactRecommend(fromRecommond);

        // Recommended replies appear only in the all-floors mode on a page that starts with the
        // first floor. Their floor is set to 0, and the first one carries the "推荐回复" label.
        if (1 == seeMode && CommonUtils.isNotEmpty(post.recommend) && hasFirstFloor(posts)) {
            for (PoPostData p : post.recommend) {
                p.floor = 0;
            }
            post.recommend.get(0).setClassTitle("推荐回复");
            if (!fromRecommond) {
                // With more than two recommendations only the first two are inserted, and the
                // second carries the total. For example, with 5 recommendations the rows become
                // first floor, r0, r1, replies, and titleIndex goes from 0 to 2.
                if (post.recommend.size() > 2) {
                    int pos2 = 2;
                    posts.add(1, post.recommend.get(0));
                    titleIndex += 1;
                    if (post.recommend.size() > 1) {
                        posts.add(2, post.recommend.get(1));
                        titleIndex += 1;
                    } else {
                        pos2 = 1;
                    }
                    posts.get(pos2).recommondReplyCount = post.recommend.size();
                } else {
                    // Two or fewer recommendations are all inserted after the first floor, and
                    // titleIndex grows by their number.
                    posts.addAll(1, post.recommend);
                    titleIndex += post.recommend.size();
                }
            } else {
                posts.addAll(1, post.recommend);
                titleIndex += post.recommend.size();
            }
        }
        // The best answer is inserted at index 1, ahead of the recommendations added just before
        // it.
        if (1 == seeMode && null != post.best && hasFirstFloor(posts)) {
            posts.add(1, convertBest(post.best));
            titleIndex++;
        }
        detailBuilder.setHeaderIndex(!hasFirstFloor(posts) ? -1 : titleIndex);

        // After any load, floor becomes the first row's floor. Page 1 starts at floor 1, so a
        // later footer pull steps to floor 21 in floor mode instead of asking for page 2.
        if (!posts.isEmpty())
            floor = posts.get(0).floor;
        // The first floor is drawn in full only outside reverse mode, when the page is 1 and the
        // list starts at floor 1.
        detailBuilder.showFirstFloor = !(5 == seeMode)
                && 1 == floor && 1 == post.page;
        // 是否是投票贴 上面会影响到 showFirstFloor
        if (detailBuilder.showFirstFloor && post.special == 1) {
            // Vote threads, special 1, fetch their poll and install a listener that reloads the
            // poll after each successful vote.
            loadVote();
            detailBuilder.voteListener = new CommunityVoteItemView.OnVoteListener() {
                @Override
                public void voteResult() {

                }

                @Override
                public void voteSuccess(List<PoVote.Polloptions> result, boolean replyAfterVote) {
                    //请求刷新投票数据
                    showToast("投票成功！");
                    // With 投票后去回复 checked, the reply screen opens with the chosen options joined
                    // by commas, for example "A,B". The trailing comma is dropped.
                    if (replyAfterVote) {
                        Intent intent = new Intent();
                        intent.setClass(getBaseContext(), CommunityPostReplyActivity.class);
                        intent.putExtra("extra_data_2", threadId);
                        intent.putExtra("extra_data_4", true);
                        StringBuilder builder = new StringBuilder();
                        // The chosen options are joined with commas, for example "A,B", and the
                        // trailing comma is removed below.
                        for (PoVote.Polloptions po : result) {
                            builder.append(po.polloption).append(",");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        intent.putExtra("extra_data_5", builder.toString());
                        startActivityForResult(intent, 114);
                    }
                    loadVote();
                }
            };
        }
        postAdapter.updateData(posts);

        // The reply count excludes the first floor, for example count 12 gives "11 回复". This runs
        // only for header loads from loadPosts.
        if (needBind && this.post != null && !this.post.data.isEmpty()) {
            replyButton.setText((this.post.count - 1) + " 回复");
            // The like button is set once per activity, from the first floor, so later reloads do
            // not overwrite a count raised locally by likePost.
            if (!usefulInited && hasFirstFloor(this.post.data)) {
                usefulInited = true;
                updateLikeCount(this.post.data.get(0).useful, this.post.data.get(0).isMyUseful());
            }
        }
    }

    /**
     * Set once the like button has been filled from the first floor, so later reloads keep a count
     * that likePost raised locally.
     */
    private boolean usefulInited = false;

    /**
     * Fetches the poll for the thread with the loading dialog shown and parses it into the
     * builder's vote. Errors are not shown, and the list is refreshed in onFinally either way.
     */
    private void loadVote() {
        new HttpRequester(loadingDialog).execute(getBaseContext(), new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                Map<String, String> params = new ArrayMap<>(1);
                params.put("tid", String.valueOf(threadId));

                return HttpHelper.createClient(getBaseContext()).doGet(ApiUrls.pollUrl, params);
            }

            @Override
            public void onSuccess(String response) {
                detailBuilder.vote = GsonUtils.parseObject(response, PoVote.class);
            }

            @Override
            public void onFinally() {
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onError(int code, String errorMsg) {
                return true;
            }
        });
    }

    /**
     * Copies the best answer's fields into a row object so the adapter can draw it like a floor,
     * with its own label.
     */
    private PoPostData convertBest(PoPost.PostBest best) {
        PoPostData data = new PoPostData();
        data.fid = best.fid;
        data.pid = best.pid;
        data.subject = best.subject;
        data.message = best.message;
        data.author = best.author;
        data.authorid = best.authorid;
        data.timestamp = best.timestamp;
        data.useful = best.useful;
        data.setClassTitle("悬赏贴-最佳答案");

        return data;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showToastRes(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Menu actions 1 to 5 are share, collect, jump to floor, reverse order and copy link.
     */
    private void showTopMenu() {
        PostDetailTopMenuHelper.show(this, pullRefreshView, seeMode, new PostDetailTopMenuHelper.OnMenuItemClick() {
            @Override
            public void onMenuItemClick(PostDetailTopMenuHelper.MenuItem item) {
                switch (item.actionType) {

                    case 1:
                        AnalyticsHelper.sendEvent("社区", "帖子详情页", "右上角-分享");
                        sharePost();
                        break;
                    case 2:
                        AnalyticsHelper.sendEvent("社区", "帖子详情页", "右上角-收藏");
                        collectPost();
                        break;
                    case 3:
                        AnalyticsHelper.sendEvent("社区", "帖子详情页", "右上角-楼层直达");
                        showFloorDialog();
                        break;
                    case 4:
                        AnalyticsHelper.sendEvent("社区", "帖子详情页", "右上角-倒序浏览");
                        if (null == post) return;
                        // Reverse toggles between modes 1 and 5; from the author-only mode 2 it
                        // goes to mode 1.
                        seeMode = (1 == seeMode) ? 5 : 1;
                        page = 1;
                        floor = 0;
                        loadPosts(false);
                        break;
                    case 5:
                        AnalyticsHelper.sendEvent("社区", "帖子详情页", "右上角-复制帖子链接");
                        // The copied link needs both a nonzero thread id and the loaded thread's
                        // fid.
                        if (0 == threadId || null == post) return;
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cm.setText(buildPostUrl(threadId, post.fid));
                        showToast("已复制到剪贴板");
                        break;
                }

            }
        });
    }

    /**
     * Shares the first image and first text part of the first floor's message, skipping parts
     * without a type, and uses a fixed icon when there is no image. Any exception, such as an
     * empty data list, is only logged.
     */
    private void sharePost() {
        if (null == post) {
            showToastRes(R.string.share_no_content);
            return;
        }
        try {
            String content = null;
            String imageUrl = null;
            for (PoPostData.PostMessage postMessage : post.data.get(0).message) {
                if (TextUtils.isEmpty(postMessage.type)) continue;
                if (TextUtils.isEmpty(imageUrl) && "img".equals(postMessage.type)) {
                    imageUrl = postMessage.content;
                }
                if (TextUtils.isEmpty(content) && "text".equals(postMessage.type)) {
                    content = postMessage.content;
                }
            }
            if ((null == content)) content = "";
            String mContent;
            {// 分享内容限制在140字以内
                StringBuilder lim = new StringBuilder();
                lim.append("【");
                // Subjects over 140 characters keep their first 135 characters plus "...".
                // Otherwise the content gets the remaining space: with subject 100 and content 60,
                // 60 exceeds 40, so the content is cut to 35 characters plus "...".
                if (post.subject.length() > 140) {
                    lim.append(post.subject.subSequence(0, 135));
                    lim.append("...");
                    lim.append("】");
                } else {
                    lim.append(post.subject);
                    lim.append("】");
                    boolean longerThanMaxLen = content.length() > 140 - post.subject.length();
                    String contentReal = content.substring(0, longerThanMaxLen
                            ? Math.max(0, 140 - post.subject.length() - 5)
                            : (content.length()));
                    if (longerThanMaxLen) contentReal += "...";
                    lim.append(contentReal);
                }

                mContent = lim.toString();
            }
            String url = buildPostUrl(threadId, post.fid);
            String phoneIconUrl = "http://img.community.example/sys/share_icon.jpg";
            ShareCrazy.showShareDialog(this, post.subject, mContent, imageUrl == null ? phoneIconUrl : imageUrl, url, new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Records an analytics event naming the chosen platform; platforms not matched
                    // below keep the first label.
                    String event = getResources().getString(R.string.share_plat_wechat);
                    if (Wechat.NAME.equals(platform.getName())) {
                        event = getResources().getString(R.string.share_plat_wechat);
                    } else if (WechatMoments.NAME.equals(platform.getName())) {
                        event = getResources().getString(R.string.share_plat_wechatmoments);
                    } else if (SinaWeibo.NAME.equals(platform.getName())) {
                        event = getResources().getString(R.string.share_plat_sinaweibo);
                    }
                    MobclickAgent.onEvent(CommunityPostDetailActivity.this, event);
                }
            }, "帖子");
        } catch (Exception e) {
            Log.e("PostDetailActivity", "share error=> " + e.toString());
        }
    }

    /**
     * Forum 1929 uses a separate path. Every other forum uses thread-<tid>-1-1.html on bbsHost.
     */
    private String buildPostUrl(int tid, int fid) {
        String url=null;
        if(fid==1929) {
            url="http://www.community.example/ivf/bbs/" + tid;
        }else {
            url=ApiUrls.bbsHost + "thread-" + tid + "-1-1.html";
        }
        return url;
    }

    /**
     * Sends a PUT to favoriteUrl with idtype tid, the thread subject and the id, with the loading
     * dialog shown; only success gives feedback.
     */
    private void collectPost() {
        if (null == post) return;
        new HttpRequester(loadingDialog).execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                ArrayMap<String, String> map = new ArrayMap<>(3);
                map.put("idtype", "tid");
                map.put("title", post.subject);
                map.put("id", String.valueOf(threadId));
                return HttpHelper.createClient(CommunityPostDetailActivity.this).doPut(ApiUrls.favoriteUrl, map);
            }

            @Override
            public void onSuccess(String response) {
                showCollectSuccess();
            }
        });
    }

    private void showCollectSuccess() {
        showToast("收藏成功!");
    }

    /**
     * Asks for a floor number and accepts any non-empty value no greater than totalFloors, then
     * loads a window starting at that floor with no pid.
     */
    private void showFloorDialog() {
        if (null == post) return;
        final Dialog dialog = new Dialog(this, R.style.DialogFullScreen2);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_floor_selector, null);
        final EditText floorEdt = (EditText) ViewUtil.findView(layout, R.id.content_edt);
        Button cancelBtn = (Button) ViewUtil.findView(layout, R.id.cancle_btn);
        Button confirmBtn = (Button) ViewUtil.findView(layout, R.id.confirm_btn);
        TextView current = (TextView) ViewUtil.findView(layout, R.id.tv_current);
        current.setText("总共 " + post.count + " 楼");
        dialog.setContentView(layout);
        dialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean legal = !TextUtils.isEmpty(floorEdt.getText().toString().trim())
                        && (Integer.valueOf(floorEdt.getText().toString().trim()) <= totalFloors);
                if (!legal) {
                    showToastRes(R.string.post_detail_floor_error);
                } else {
                    KeyboardUtil.hideKeyboard(floorEdt, CommunityPostDetailActivity.this);
                    loadFloor(Integer.valueOf(floorEdt.getText().toString().trim()), 0);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads a 20-floor window from a floor, or around a reply when pid is nonzero, since pid takes
     * precedence. The parameter shadows the field, which bindPost later sets from the first row.
     * needBind is false, and the retry icon and pull indicators are not touched.
     */
    private void loadFloor(final int floor, final int pid) {
        refreshImage.startAnimation(loadingAnimation);
        // Floor jumps and reply jumps always leave the author-only and reverse modes.
        seeMode = 1;
        new HttpRequester(null).execute(this, new GsonRequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                handleResult((BaseFiled<PoPost>) result);
            }

            @Override
            public String requestHttp() {
                Map<String, String> params = new ArrayMap<>(5);
                params.put("tid", String.valueOf(threadId));
                params.put("limit", String.valueOf(20));
                params.put("see", String.valueOf(seeMode));
                if (0 != pid) {
                    params.put("pid", String.valueOf(pid));
                } else {
                    params.put("tofloor", String.valueOf(floor));
                    params.put("isfloor", String.valueOf(1));
                }
                return HttpHelper.createClient(CommunityPostDetailActivity.this).doGet(ApiUrls.postListUrl, params);
            }

            public void handleResult(BaseFiled<PoPost> result) {
                handlePostResult(result, false);
            }

            @NonNull
            @Override
            public Type responseType() {
                return new TypeToken<BaseFiled<PoPost>>() {
                }.getType();
            }

            @Override
            public void onFinally() {
                postAdapter.notifyDataSetChanged();
                postListView.setSelection(0);
                hideLoading();
            }
        });
    }

    /**
     * Clears the spinner overlay 500 ms later on the UI thread, using a new Timer for each call.
     */
    private void hideLoading() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshImage.clearAnimation();
                        refreshLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 500);
    }

    /**
     * Public entry that reloads from the current page or floor state.
     */
    public void reload() {
        loadPosts(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled; code 126 reloads from page 1 in page mode.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 126:
                    page = 1;
                    floor = 0;
                    loadPosts(false);
                    break;
                case 114:
                    // After a reply that asks for a refresh, this activity's result carries the
                    // tid and first-floor timestamp back to its caller. The list is reloaded only
                    // when it holds fewer than 20 rows.
                    boolean isRefresh = data.getBooleanExtra("extra_boolean", false);
                    if (isRefresh) {
                        putResultExtras();
                        if (isListShort()) loadPosts(false);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets RESULT_OK with the thread id and, when floors are loaded, the first floor's timestamp.
     */
    private void putResultExtras() {
        Intent intent = new Intent();
        intent.putExtra("tid", threadId);
        if (null != post && CommonUtils.isNotEmpty(post.data)) {
            intent.putExtra("timestamp", post.data.get(0).timestamp);
        }
        setResult(RESULT_OK, intent);
    }

    private boolean isListShort() {
        return (null != postAdapter) && (postAdapter.getCount() < 20);
    }

    @Override
    public void onRefresh() {
        if (0 == floor) {
            page = (page > 1) ? (page - 1) : 1;
            loadPosts(false);
        } else if (floor > 1) {
            floor = (floor > 20) ? (floor - 20) : 1;
            loadPosts(false);
        } else {
            showToast("已经是第一页");
            finishHeaderRefresh();
        }
    }

    @Override
    public void onMore() {
        if (0 == floor) {
            if (page == totalPages) {
                showToastDelayed("已经是最后一页");
                finishFooterRefresh();
            } else {
                page++;
                page = (page > totalPages) ? 1 : page;
                loadPosts(true);
            }
        } else {
            if ((floor + 20) <= totalFloors) {
                floor = floor + 20;
                loadPosts(true);
            } else {
                showToastDelayed("已经是最后一页");
                finishFooterRefresh();
            }
        }
    }

    /**
     * Shows the spinner for 1.5 s before the toast; hideLoading then removes the spinner 0.5 s
     * later.
     */
    private void showToastDelayed(final String message) {
        refreshLayout.setVisibility(View.VISIBLE);
        refreshImage.startAnimation(loadingAnimation);
        refreshImage.postDelayed(new Runnable() {
            public void run() {
                hideLoading();
                showToast(message);
            }
        }, 1500);
    }

    private View ivRefresh;
    private ImageView likeImage = null;

    /**
     * On each resume, if the builder holds an advertise, an AdStatistics entry with its id and the
     * current epoch seconds is saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (null != detailBuilder) {
            Advertise ad = detailBuilder.getAdvertise();
            if (null != ad) {
                CommonUtils.saveAdStatistics(new AdStatistics(1, ad.id, DateUtil.toEpochSeconds(DateUtil.now())));
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressedSuper();
    }

    private void backPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        onMore();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        onRefresh();
    }
}
