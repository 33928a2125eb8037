/*
 * Lists a forum section's essence posts page by page from the digest endpoint, with pull-down
 * refresh, automatic load-more at the bottom and a popup that changes the sort order. Refresh,
 * load-more and a sort change all go through loadEssencePostData, which reads the shared fid,
 * order and currentPage fields when the request is built. It then fills the allPosts list the
 * adapter shows. Callers set currentPage first: refresh and sort change reset it to 1, load-more
 * increments it and a failed load-more takes it back.
 */
package com.evnotra.freezing.ui.bbs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.BaseFiled;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.entity.EssencePost;
import com.evnotra.freezing.entity.PagerAble;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.OvulationPullDownView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class AllEssencePostListActivity extends SimpleBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OvulationPullDownView.OnPullDownListener {
    /**
     * Sort codes sent as the order parameter and mapped to the radio buttons in the sort popup.
     */
    public static final int SORT_NEWREPLY = 1;
    public static final int SORT_MOST_VIEW = 2;
    public static final int SORT_MOST_REPLY = 3;
    public static final int SORT_NEWPOST = 4;

    private OvulationPullDownView opdvPostList;
    private EssencePostListAdapter adapter;
    private Button rightButton;

    /**
     * The adapter is built over this same list, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<EssencePost> allPosts = new ArrayList<EssencePost>();
    private int currentPage = 1;
    private int order = SORT_NEWREPLY;
    private int fid = 0;
    /**
     * Total post count reported by the last response, compared with the allPosts size to detect
     * the last page.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Section id from the starting intent, or 0 when absent.
        fid = getIntent().getIntExtra("extra_data", 0);
        initUI();
        opdvPostList.refreshView();
    }

    public void initUI() {
        setTopBarTitle("精华");

        rightButton = (Button) findViewById(R.id.btn_title_right);
        rightButton.setText("排序");
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundDrawable(null);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);

        ViewUtil.findViewAndSetClick(this, R.id.btn_sendpost, this);

        opdvPostList = (OvulationPullDownView) findViewById(R.id.community_list);
        opdvPostList.setOnPullDownListener(this);
        ListView lv = opdvPostList.getListView();
        lv.setDivider(new ColorDrawable(Color.parseColor("#DCDCDC")));
        lv.setDividerHeight(1);
        lv.setCacheColorHint(0);
        adapter = new EssencePostListAdapter(this, allPosts);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        initPullReflashListView();
    }

    /**
     * Turns on auto load at the bottom and resets the footer to its not-ending state. It runs
     * again after each refresh so a list that had ended can load more.
     */
    private void initPullReflashListView() {
        opdvPostList.setAutoLoadAtButtom(true);
        opdvPostList.setShowFooter();
        opdvPostList.setEnding(false);
        opdvPostList.setFooterTextView();
    }

    private void loadEssencePostData(final boolean isRefresh) {
        new HttpRequester(null).execute(this, new DefaultStringCallback() {
                    @Override
                    public String requestHttp() {
                        // Values are read here when the request runs, so they reflect the order
                        // and page set just before the call.
                        Map<String, String> params = new ArrayMap<>(3);
                        params.put("fid", "" + fid);
                        params.put("order", "" + order);
                        params.put("page", "" + currentPage);

                        return HttpHelper.createClient(getContext())
                                .doGet(ApiUrls.threadDigestUrl, params);
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        // The response wraps a page holder whose count is the total and whose list
                        // is this page's posts. A null parse leaves the list unchanged.
                        BaseFiled<PagerAble<EssencePost>> baseFiled = (BaseFiled<PagerAble<EssencePost>>) GsonUtils.parseGeneric(data, new TypeToken<BaseFiled<PagerAble<EssencePost>>>() {
                        }.getType());
                        if (baseFiled != null) {
                            count = baseFiled.data.count;
                            if (isRefresh) {
                                // a refresh replaces the list instead of appending to it
                                allPosts.clear();
                            }
                            allPosts.addAll(baseFiled.data.list);
                            adapter.notifyDataSetChanged();
                            // After a refresh, a new adapter over the same list is set on the list
                            // view and the footer is reset, clearing any earlier ending state.
                            if (isRefresh) {
                                adapter = new EssencePostListAdapter(getContext(), allPosts);
                                opdvPostList.getListView().setAdapter(adapter);
                                initPullReflashListView();
                            }
                            // Marks the end once every post is loaded; for example, a count of 45
                            // with 45 posts in the list sets the ending footer.
                            if (count == allPosts.size()) {
                                opdvPostList.setEnding(true);
                                opdvPostList.setFooterTextView();
                            }
                        }
                    }

                    @Override
                    public boolean onError(int code, String msg) {
                        // A failed load-more takes the page back, so the next one asks for it again.
                        if (!isRefresh) currentPage--;
                        return super.onError(code, msg);
                    }

                    @Override
                    public void onFinally() {
                        // Signals the completion that matches how the load was started, on success
                        // or failure alike.
                        super.onFinally();
                        if (!isRefresh) {
                            opdvPostList.notifyDidMore();
                        } else {
                            opdvPostList.refreshComplete();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendpost:
                // 跳到发帖界面
                IntentNavigator.startSendPost(AllEssencePostListActivity.this, new CommunityPoTheme(fid, ""), "", false);
                break;
            case R.id.btn_title_right:
                showOrderSelectionDialog();
                break;
            default:
                break;
        }
    }

    private void showOrderSelectionDialog() {
        LayoutInflater inflater = LayoutInflater.from(AllEssencePostListActivity.this);
        View v = inflater.inflate(R.layout.d_essencepost_orderselect, null);
        final PopupWindow dialog = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg_dialog_sort);
        // Pre-checks the button for the current order; an unknown value falls back to newest
        // reply.
        switch (order) {
            case SORT_NEWREPLY:
                rg.check(R.id.rb_new_reply);
                break;
            case SORT_MOST_REPLY:
                rg.check(R.id.rb_most_reply);
                break;
            case SORT_MOST_VIEW:
                rg.check(R.id.rb_most_view);
                break;
            case SORT_NEWPOST:
                rg.check(R.id.rb_new_post);
                break;
            default:
                rg.check(R.id.rb_new_reply);
                break;
        }

        // Any pick closes the popup and restarts from page 1 with an empty list, then loads as a
        // refresh so the adapter and footer are reset too.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_new_reply:
                        order = SORT_NEWREPLY;
                        break;
                    case R.id.rb_most_view:
                        order = SORT_MOST_VIEW;
                        break;
                    case R.id.rb_most_reply:
                        order = SORT_MOST_REPLY;
                        break;
                    case R.id.rb_new_post:
                        order = SORT_NEWPOST;
                        break;
                    default:
                        order = SORT_NEWREPLY;
                        break;
                }
                dialog.dismiss();
                currentPage = 1;
                allPosts.clear();
                adapter.notifyDataSetChanged();
                loadEssencePostData(true);

            }
        });
        // A background drawable plus outside-touchable and focusable lets a tap outside the popup
        // or the back key dismiss it.
        dialog.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.setOutsideTouchable(true);
        dialog.setFocusable(true);

        // Places the popup 4dp from the right edge and 4dp below the status bar.
        int dp4 = DensityUtil.dip2px(this, 4f);
        dialog.showAtLocation(opdvPostList, Gravity.RIGHT | Gravity.TOP, dp4, DensityUtil.getStatusBarHeight() + dp4);

    }

    @Override
    public void onRefresh() {
        // Refresh always starts again at page 1; the old posts are cleared only once the response
        // arrives.
        currentPage = 1;
        loadEssencePostData(true);
    }

    @Override
    public void onMore() {
        // The page advances before the load; onError takes it back if the request fails.
        currentPage++;
        loadEssencePostData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen by the post's tid when the tapped row holds a post.
        EssencePost ep = (EssencePost) parent.getItemAtPosition(position);
        if (ep != null) {
            IntentNavigator.startPostDetail(getContext(), ep.tid);
        }
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.a_allessencepostlist;
    }

}
