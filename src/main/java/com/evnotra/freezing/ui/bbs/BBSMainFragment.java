/*
 * Shows the thread list of one fixed forum board in a pull-down list. The list header holds a
 * banner, text ads and, for board id 1929 only, a row of service entries fetched from the server.
 * Every load goes through getListData: its request also fetches essence posts for page 0, and its
 * callbacks only post messages. The handler then replaces the rows on page 0 or appends and
 * re-sorts them, and ends whichever pull-down action refreshType records. page, order, fid and
 * currentPoTheme are read when each request is built, so they must be set before getListData runs.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.DirectionOnScrollListener;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.entity.AdStatistics;
import com.evnotra.freezing.entity.Advertise;
import com.evnotra.freezing.entity.BaseFiled;
import com.evnotra.freezing.entity.BaseFiledList;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.entity.CommunityThreadListParcelable;
import com.evnotra.freezing.entity.EssencePost;
import com.evnotra.freezing.entity.ForumViewsLog;
import com.evnotra.freezing.entity.HysgAdEntity;
import com.evnotra.freezing.entity.PagerAble;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.GsonRequestCallBack;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.ui.base.SimpleBaseFragment;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.evnotra.freezing.util.AnimationUtil;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.AutoScrollADDisplayer;
import com.evnotra.freezing.widget.OvulationPullDownView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子列表
 */
public class BBSMainFragment extends SimpleBaseFragment implements View.OnClickListener, OvulationPullDownView.OnPullDownListener {

    private static final String TAG = "CommunityPostListActivity";

    /**
     * Serves as the sort selector: initUI gives it a drop-down arrow and a click that opens the
     * order dialog.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.community_list)
    OvulationPullDownView mPullDownView;
    @BindView(R.id.community_post)
    ImageButton communityPost;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    /**
     * Taken from mPullDownView in initUI; the ad header is attached to it before any adapter is
     * set.
     */
    private ListView mListView;
    /**
     * Banner carousel kept at index 0 of the header; onResume reads its current ad, and initUI
     * creates it in onViewCreated, before the first resume.
     */
    private AutoScrollADDisplayer adDisplayer;
    /**
     * Vertical header that receives the banner, the text ads and later the service-entry row.
     */
    private LinearLayout llAdHeaderView;
    /**
     * 分页当前页
     **/
    private int page = 0;


    /**
     * Carries the board id and name. A non-zero typeid filters the list and skips essence posts,
     * and the object is passed to the posting screen.
     */
    private CommunityPoTheme currentPoTheme;
    /**
     * int圈子id
     **/
    private int fid = 0;
    /**
     * 排序方式，取值见 SORT_NEWREPLY、SORT_NEWPOST、SORT_HOTPOST
     **/

    private int order = SORT_NEWPOST;
    /**
     * Sent as the order query parameter; changeOrder reloads only when the chosen value differs
     * from the current one.
     */
    public static final int SORT_NEWREPLY = 1, SORT_NEWPOST = 2, SORT_HOTPOST = 3;

    /**
     * int=0所有帖子
     **/
    private int sortid = 0;
    private boolean is_me = false;

    /**
     * Rebuilt on every REFRESH_ALL message, so code must read the field again rather than keep an
     * old reference.
     */
    private CommunityPostAdapter cpa;

    /**
     * REFRESH_ALL points this at the freshly parsed list, while REFRESH_MORE appends to it and
     * re-sorts it in place.
     */
    private List<CommunityThreadListParcelable> ctps = new ArrayList<>();
    /**
     * Updated from each list response and handed to the adapter whenever it is rebuilt.
     */
    private String fname = "";

    /**
     * Recreated on every title click. The dismiss calls in onClick and changeOrder expect it to be
     * non-null, which holds when the clicks come from its own buttons.
     */
    private Dialog orderDialog;

    /** 刷新列表的类型 **/
    private static final int REFRESH_TYPE_NONE = -1, REFRESH_TYPE_REFRESH = 1,
            REFRESH_TYPE_MORE = 2;
    /** 当前列表的刷新类型 **/
    private int refreshType = REFRESH_TYPE_NONE;
    /**
     * These are the what codes of handler messages. They are separate from the REFRESH_TYPE
     * values, which record the pending pull-down action.
     */
    private static final int REFRESH_ALL = 10, REFRESH_MORE = 20,
            REFRESH_HIDE_PULLVIEW = 40, SHOW_TOAST = 50, REFRESH_ADDGRUOPBTN = 30;
    /**
     * getEssencePost fills this during a page-0 request, and every list update hands it to the
     * adapter; later pages reuse the same contents.
     */
    private ArrayList<EssencePost> essencePostList = new ArrayList<>();
    private int essencePostCount = 0;//精贴数

    /**
     * Service-entry row; it is visible only while the current theme is the hysg type.
     */
    private View hysgView;

    /**
     * fid and the theme are fixed before initUI, because setUpAdvertise filters ads by fid and the
     * adapter takes fname.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fid = 2476;
        fname = "试管婴儿";

        currentPoTheme = new CommunityPoTheme(fid, fname);
        initUI();
        //下拉刷新初始化
        mPullDownView.refreshView();
    }

    /**
     * addHeaderView is called before setAdapter, which older Android versions require for ListView
     * headers.
     */
    public void initUI() {
        tvTitle.setText(" 最新发表");

        // 24 dp of left padding, converted to pixels for the screen density.
        tvTitle.setPadding(DensityUtil.dip2px(getContext(), 24.0F), 0, 0, 0);

        tvTitle.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_btn_arrow_bottombk, 0);
        tvTitle.setOnClickListener(this);
        mPullDownView.setOnPullDownListener(this);
        btnBack.setVisibility(View.GONE);
        mListView = mPullDownView.getListView();
        llAdHeaderView = setUpAdvertise();
        mListView.addHeaderView(llAdHeaderView);
        cpa = new CommunityPostAdapter(getActivity(), ctps, fname);
        mListView.setAdapter(cpa);

        // A transparent 2 px divider and a transparent cache hint leave a plain gap between rows.
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(2);
        mListView.setCacheColorHint(0);
        mPullDownView.setAutoLoadAtButtom(true);

        communityPost.setOnClickListener(this);
        // Shows or hides the post button according to the scroll direction.
        mListView.setOnScrollListener(new DirectionOnScrollListener() {
            @Override
            public void onScrollDirectionChange(int direction) {
                AnimationUtil.animateVisibility(communityPost, direction);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.community_listview_group_details;
    }


    /**
     * Builds the header from text ads for place groupList that match this fid and have a title.
     * The banner is then inserted at index 0 above them, so two matching ads give [banner, ad1,
     * ad2]. The service-entry row arrives later over the network.
     */
    private LinearLayout setUpAdvertise() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.lin_dividers_gray, getActivity().getTheme()));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        List<Advertise> advertisesByPlace = EfApplication.getInstance().getAdvertisesByPlace("groupList");
        for (Advertise advertise : advertisesByPlace) {
            if (advertise.fid == fid && !TextUtils.isEmpty(advertise.title)) {
                linearLayout.addView(getTextAdView(linearLayout, advertise));
            }
        }
        adDisplayer = new AutoScrollADDisplayer(getActivity());
        adDisplayer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EfApplication.getInstance().showAdvertise(adDisplayer, "groupList", fid);
        linearLayout.addView(adDisplayer, 0);

        if (isSGYEBoard()) { //如果是互助三姑六婆
            loadHYSGEntry();//互助试管入口
        }

        return linearLayout;
    }

    /**
     * Only the first tid and the first link are read, so each ad needs at least one of each. A tid
     * of 0 opens the link URL; any other value opens that post.
     */
    private View getTextAdView(LinearLayout parent, Advertise advertise) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.community_list_stick_ad, parent, false);
        TextView textView = (TextView) inflate.findViewById(R.id.community_list_stick_text);
        textView.setText(advertise.title);
        textView.setTextColor(getResources().getColor(R.color.community_c3));
        inflate.setOnClickListener(v -> {
            if (advertise.tid.get(0) == 0) {
                IntentNavigator.openUrl(getActivity(), advertise.links.get(0));
            } else {
                IntentNavigator.startPostDetail(getActivity(), advertise.tid.get(0));
            }
        });
        return inflate;
    }

    /**
     * 加载互助三姑六婆入口
     **/
    private void loadHYSGEntry() {
        // The request returns asynchronously, so showHysgAd must re-check that the activity is
        // still alive before touching views.
        new HttpRequester(null).execute(getActivity(), new GsonRequestCallBack() {
            @Override
            public String requestHttp() {
                return HttpHelper.createClient(getContext())
                        .doGet(ApiUrls.ivfAssistEntryUrl, null);
            }

            @NonNull
            @Override
            public Type responseType() {
                return new TypeToken<BaseFiledList<HysgAdEntity>>() {
                }.getType();
            }

            @Override
            public boolean onError(int httpCode, String error) {
                // Every error code gets the same true result, and nothing here touches the header.
                return true;
            }

            @Override
            public void onSuccess(Object data) {
                // This unchecked cast relies on responseType describing the same generic type.
                showHysgAd((BaseFiledList<HysgAdEntity>) data); //显示互助试管入口
            }

            private void showHysgAd(BaseFiledList<HysgAdEntity> hysgAdEntityList) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (hysgAdEntityList == null || !CommonUtils.isNotEmpty(hysgAdEntityList.data)) {
                    return;
                }

                // With the banner visible the row goes to index 1, just below it, e.g. [banner,
                // entries, ad1]. Otherwise it goes to index 0.
                int insertIndex = adDisplayer.getVisibility() == View.VISIBLE ? 1 : 0;
                hysgView = getHWSGAd(llAdHeaderView, hysgAdEntityList.data);
                llAdHeaderView.addView(hysgView, insertIndex);

                hysgView.setVisibility(isCurrentTypeHysg() ? View.VISIBLE : View.GONE);
            }
        });
    }


    private boolean isSGYEBoard() {
        // Only board id 1929 loads the service-entry row.
        return fid == 1929;
    }

    private boolean isCurrentTypeHysg() {
        // A null theme counts as not the hysg type.
        return currentPoTheme != null && currentPoTheme.isHysgTpye();
    }

    /**
     * Builds one horizontal row with an item per entity. i is incremented before use, so three
     * entries are numbered 1, 2 and 3.
     */
    private View getHWSGAd(ViewGroup adHeaderView, List<HysgAdEntity> list) {
        LinearLayout hwsgStickView = new LinearLayout(adHeaderView.getContext());
        hwsgStickView.setOrientation(LinearLayout.HORIZONTAL);
        hwsgStickView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        hwsgStickView.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.lin_dividers_gray, getActivity().getTheme()));
        int i = 0;
        for (HysgAdEntity stickAd : list) {
            i++;
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.l_bbs_hysg_ad_item, hwsgStickView, false);
            setupHWSGItemView(inflate, stickAd, i);
            hwsgStickView.addView(inflate);
        }
        return hwsgStickView;
    }

    private void setupHWSGItemView(View inflate, HysgAdEntity stickAd, int index) {
        ((TextView) ViewUtil.findView(inflate, R.id.tv_title)).setText(stickAd.enter_name);
        ((TextView) ViewUtil.findView(inflate, R.id.tv_desc)).setText(stickAd.enter_content);
        ImageView imageview = (ImageView) ViewUtil.findView(inflate, R.id.iv_ad);
        ImageDisplayBuilder.create().setUrl(stickAd.enter_pic).display(imageview);
        inflate.setOnClickListener(v -> {
            // The analytics label combines the 1-based position and the entry name, e.g. position
            // 2 gives "服务入口2-" followed by the name.
            AnalyticsHelper.sendEvent("社区", "帖子列表页", "服务入口" + index + "-" + stickAd.enter_name);
            IntentNavigator.openUrl(getContext(), stickAd.enter_link);
        });
    }


    /**
     * 初始化下拉刷新控件
     */
    private void initPullDownView() {
        // Called after each full reload so the pull-down view shows its header and footer again.
        mPullDownView.setShowFooter();
        mPullDownView.setShowHeader();
    }

    /**
     * Builds the query from the shared fields inside requestHttp. onSuccess routes the parsed rows
     * to the handler, and onFinally always queues the hide step.
     */
    private void getListData() {
        new HttpRequester(null).execute(getActivity(), new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // 前两页且未按分类筛选时加载精贴
                if (page < 2
                        && currentPoTheme.typeid == 0)
                    getEssencePost();
                // page only ever holds 0 or values of 2 and up, so the essence check above passes
                // only for page-0 requests.
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("fid", fid + "");
                params.put("order", order + "");
                // The page parameter is omitted on the first load. onMore jumps from 0 to 2, so
                // successive loads send no page, then page=2, then page=3.
                if (page > 0)
                    params.put("page", page + "");
                // sortid and typeid are sent only when non-zero.
                if (sortid != 0)
                    params.put("sortid", sortid + "");
                if (currentPoTheme.typeid != 0)
                    params.put("typeid", currentPoTheme.typeid + "");
                return HttpHelper.createClient(getActivity()).doGet(ApiUrls.threadListUrl, params);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The name is applied before the rows are queued, so a REFRESH_ALL rebuild passes
                // the current fname to the adapter.
                getFnameAndSetTitle(content);
                List<CommunityThreadListParcelable> list = getListData(new ArrayList<>(), content);
                // page 0 means a refresh or a new order, so the rows are replaced; any other page
                // appends.
                if (page == 0) {
                    sendHandleMessage(REFRESH_ALL, list);
                } else {
                    sendHandleMessage(REFRESH_MORE, list);
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                // After a success this hide is queued before the one that REFRESH_ALL or
                // REFRESH_MORE sends. The first hide resets refreshType, so the second does
                // nothing. On failure it is the only hide.
                sendHandleMessage(REFRESH_HIDE_PULLVIEW, null);
            }
        });
    }

    /**
     * Stores the suffix-stripped board name on the field and on the theme; the title view is not
     * changed.
     */
    protected void getFnameAndSetTitle(String result) {
        JSONObject data = JsonUtils.getDataObject(result);
        if (data != null && data.has("fname")) {
            fname = CommonUtils.stripTitleSuffix(data.optString("fname"));
            currentPoTheme.setName(fname);
        }
    }

    /**
     * This runs inside requestHttp, so user feedback goes through the handler instead of touching
     * views. Results replace essencePostList, and a theme fid of 0 skips the request.
     */
    protected void getEssencePost() {
        if (currentPoTheme.fid == 0) {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>(1);
        params.put("fid", currentPoTheme.fid + "");
        String result = HttpHelper.createClient(getActivity()).doGet(ApiUrls.threadDigestUrl, params);
        // An empty result is treated as a connection failure and reported through a toast message.
        if (TextUtils.isEmpty(result)) {//加载数据失败
            sendHandleMessage(SHOW_TOAST, "未能连接到服务器,请稍后再试!");
        } else if (JsonUtils.getErrorCode(result) == 0) {
            BaseFiled<PagerAble<EssencePost>> filed = GsonUtils.parseGeneric(result, new TypeToken<BaseFiled<PagerAble<EssencePost>>>() {
            }.getType());
            // A missing data object leaves the previous essence list and count in place.
            if (filed != null && filed.data != null) {
                essencePostCount = filed.data.count;
                essencePostList.clear();
                essencePostList.addAll(filed.data.list);
            }
        } else {
            // A server error is shown only when the response carries a non-empty message.
            String msg = JsonUtils.getErrorMessage(result);
            if (!TextUtils.isEmpty(msg)) {
                sendHandleMessage(SHOW_TOAST, msg);
            }
        }
    }

    /**
     * The handler is bound to the looper of the thread that created the fragment; every view
     * update from request callbacks goes through it. Messages that arrive after the fragment has
     * left its activity are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case REFRESH_ALL:
                    // A null list keeps the current rows. Otherwise the old list object is
                    // emptied, and then the field is pointed at the new one.
                    if (msg.obj != null) {
                        ctps.clear();
                        ctps = (List<CommunityThreadListParcelable>) msg.obj;
                    }
                    // A new adapter is built instead of refreshing the old one, so it picks up the
                    // latest fname.
                    cpa = new CommunityPostAdapter(getActivity(), ctps, fname);

                    cpa.setEssencePost(essencePostList, essencePostCount);
                    mListView.setAdapter(cpa);
                    initPullDownView();
                    // Queued behind any messages already waiting, so it runs after the current
                    // hide from onFinally.
                    sendEmptyMessage(REFRESH_HIDE_PULLVIEW);
                    break;
                case REFRESH_MORE:
                    if (msg.obj != null) {
                        // New rows are merged in, and the whole list is re-sorted by its element
                        // type's own ordering.
                        ctps.addAll((List<CommunityThreadListParcelable>) msg.obj);
                        Collections.sort(ctps);
                    }
                    cpa.setStickPostNum(ctps);
                    cpa.setEssencePost(essencePostList, essencePostCount);
                    cpa.notifyDataSetChanged();
                    sendEmptyMessage(REFRESH_HIDE_PULLVIEW);
                    break;
                case REFRESH_HIDE_PULLVIEW:
                    switch (refreshType) {
                        case REFRESH_TYPE_REFRESH:
                            mPullDownView.refreshComplete();
                            break;
                        case REFRESH_TYPE_MORE:
                            mPullDownView.notifyDidMore();
                            break;
                        default:
                            break;
                    }
                    // The reset makes any further hide messages no-ops until the next pull-down
                    // action.
                    refreshType = REFRESH_TYPE_NONE;
                    break;
                case SHOW_TOAST:
                    if (msg.obj != null)
                        showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set in onResume and read in onPause to measure time on screen.
     */
    private long comeInTimeMillis = 0;

    /**
     * Can be called from the request callbacks. obtainMessage takes a pooled Message, and
     * sendToTarget queues it on the handler's looper.
     */
    public void sendHandleMessage(int type, Object obj) {
        Message message = handler.obtainMessage(type);
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * Appends parsed threads to the given list and returns that same list. Entries whose special
     * is 2 or 5, or that fail to parse, are skipped. A response without data or with an empty
     * array leaves the list as it was, and the list is sorted either way.
     */
    public List<CommunityThreadListParcelable> getListData(List<CommunityThreadListParcelable> communityThreadListParcelable, String result) {
        JSONObject data_obj = JsonUtils.getDataObject(result);
        if (data_obj != null) {
            JSONArray threadArray = JsonUtils.optJsonArray(data_obj, "data");
            if (threadArray != null && threadArray.length() > 0) {
                for (int i = 0; i < threadArray.length(); i++) {
                    JSONObject jsonObject = JsonUtils.optJsonObject(threadArray, i);
                    CommunityThreadListParcelable ctp = GsonUtils.parseObject(jsonObject.toString(), CommunityThreadListParcelable.class);
                    if (ctp != null && (ctp.getSpecial() != 2 && ctp.getSpecial() != 5)) {
                        communityThreadListParcelable.add(ctp);
                    }
                }
            }
        }
        Collections.sort(communityThreadListParcelable);
        return communityThreadListParcelable;
    }


    @Override
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            case R.id.community_post://发帖
                Intent intent = new Intent(getActivity(), CommunitySendPostNewActivity.class);
                // The posting screen receives the current theme under this extra key.
                intent.putExtra("extra_data_2", currentPoTheme);
                startActivity(intent);
                AnalyticsHelper.sendEvent("社区", "帖子列表页", "发帖");
                break;
            case R.id.tv_title:
                showOrderDialog();
                break;
            case R.id.tv_cancel:
                orderDialog.dismiss();
                break;
            case R.id.tv_new_post:
                changeOrder("最新发表", SORT_NEWPOST);
                AnalyticsHelper.sendEvent("社区", "帖子列表页", "排序方式-最新发表");
                break;
            case R.id.tv_new_reply:
                changeOrder("最新回复", SORT_NEWREPLY);
                AnalyticsHelper.sendEvent("社区", "帖子列表页", "排序方式-最新回复");
                break;
            case R.id.tv_hot_post:
                changeOrder("最热门帖", SORT_HOTPOST);
                AnalyticsHelper.sendEvent("社区", "帖子列表页", "排序方式-最热门");
                break;
            default:
                break;
        }
    }

    /**
     * Choosing the current order only closes the dialog. Otherwise page resets to 0, so the
     * response replaces the list. refreshType stays NONE, so no pull-down animation is ended.
     */
    private void changeOrder(String title, int newOrder) {
        orderDialog.dismiss();
        if (newOrder != order) {
            order = newOrder;
            page = 0;
            getListData();
            tvTitle.setText(title);
        }
    }


    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 刷新【下拉刷新-刷新】
     */
    @Override
    public void onRefresh() {
        page = 0;
        getListData();
        // The hide message reads this to end the refresh animation.
        refreshType = REFRESH_TYPE_REFRESH;
    }


    /**
     * 刷新【下拉刷新-手动加载更多】
     */

    @Override
    public void onMore() {
        // 0 becomes 2, and any later page adds 1, e.g. 2 becomes 3.
        if (page == 0) {
            page = 2;
        } else
            page += 1;
        getListData();
        refreshType = REFRESH_TYPE_MORE;
    }

    /**
     * Opens a new dialog anchored to the bottom, stretched to full width, with the decor padding
     * removed so it reaches the screen edges.
     */
    private void showOrderDialog() {
        orderDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        ViewUtil.findViewAndSetClick(inflate, R.id.tv_new_post, this);
        ViewUtil.findViewAndSetClick(inflate, R.id.tv_new_reply, this);
        ViewUtil.findViewAndSetClick(inflate, R.id.tv_hot_post, this);
        ViewUtil.findViewAndSetClick(inflate, R.id.tv_cancel, this);
        orderDialog.setContentView(inflate);
        Window dialogWindow = orderDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setAttributes(lp);
        orderDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Advertise advertise = adDisplayer.getAdvertise();
        if (advertise != null) {
            // Records the banner's current ad, stamped with the current time in epoch seconds.
            AdStatistics stat = new AdStatistics(1, advertise.id, DateUtil.toEpochSeconds(DateUtil.now()));
            CommonUtils.saveAdStatistics(stat);
        }
        comeInTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveForumViewsLog();
    }

    private void saveForumViewsLog() {
        long leaveTimeMillis = System.currentTimeMillis();
        // Integer division truncates the time, e.g. 95,700 ms on screen logs 95 seconds.
        long costSeconds = (leaveTimeMillis - comeInTimeMillis) / 1000;

        // Every pause appends one more log entry for this fid under today's date.
        ForumViewsLog log = new ForumViewsLog(DateUtil.todayEpochSeconds(), fid, 0, 1, costSeconds);
        PreferenceManager.getInstance().addGroupStatistic(log.toJsonStr());
    }

}
