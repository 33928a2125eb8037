/*
 * Turns a list of forum threads into ListView rows of three kinds: sticky rows at the top, an
 * optional single essence row, then normal rows. The sticky count comes from setStickPostNum, and
 * the essence row appears once setEssencePost has supplied enough posts. getCount, getItemViewType
 * and getItem shift positions after the essence row by one, so each row maps back to its index in
 * cpts. getView sends each row to a builder of its type, which reuses the recycled view through a
 * holder kept in its tag. Tapping a row logs an analytics event and opens the thread detail, and
 * normal rows also record the thread as read.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.CommunityThreadListParcelable;
import com.evnotra.freezing.entity.EssencePost;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表的Adapter
 */
public class CommunityPostAdapter extends BaseAdapter {

  /**
   * These are the row type values. getViewTypeCount must match how many distinct values they take,
   * because ListView only hands back a recycled view of the same type.
   */
  private static final int TYPE_NORMAL = 0;
  private static final int TYPE_TOP = 1;
  private static final int TYPE_ESSENCE = 2; // 精华帖
  private LayoutInflater layoutInflater;
  /**
   * The backing threads are held as passed in, not copied. Sticky threads are expected at the
   * front, since every row below stickPostNum is drawn as sticky.
   */
  List<CommunityThreadListParcelable> cpts;
  Context context;
  PreferenceManager spfUtil;
  boolean isXhdpi; // 是否是xhdpi

  private String mTitle;

  /**
   * Number of threads with a displayorder above zero, which is also the position where the essence
   * row is inserted.
   */
  private int stickPostNum;

  public static final String TAG = "CommunityPostAdapter";

  private ArrayList<EssencePost> essencePostList;
  private boolean hasEssencePost; // 是否有精华贴
  /**
   * This total is shown in the essence row's label and may exceed the two posts kept in
   * essencePostList.
   */
  private int essencePostCount; // 精华贴数量

  public CommunityPostAdapter(Context context, List<CommunityThreadListParcelable> list,
      String title) {
    stickPostNum = 0;
    isXhdpi = true;
    mTitle = "";
    hasEssencePost = false;
    essencePostCount = 0;
    // The list must be non-null, because setStickPostNum iterates over it right away.
    cpts = list;
    this.context = context;
    layoutInflater = LayoutInflater.from(context);
    setStickPostNum(list);
    this.mTitle = title;

    spfUtil = PreferenceManager.getInstance();
    essencePostList = new ArrayList<>();
  }

  public int getStickPostNum() {
    return stickPostNum;
  }

  /**
   * Recounts from zero, so calling it again after the list changes keeps the count in step. It
   * counts matching threads anywhere in the list, not only a leading run.
   */
  public void setStickPostNum(List<CommunityThreadListParcelable> list) {
    stickPostNum = 0;
    for(CommunityThreadListParcelable cpt : list){
      if(cpt.getDisplayorder() > 0) {
        stickPostNum++;
      }
    }
  }

  @Override
  public int getCount() {
    // The essence row adds one only when there is at least one thread. For example, with 3 sticky
    // threads, 10 threads in all and essence posts, there are 11 rows: sticky rows at 0–2, the
    // essence row at 3, and normal rows at 4–10 for indices 3–9.
    return hasEssencePost && cpts.size() > 0 ? cpts.size() + 1 : cpts.size();
  }

  @Override
  public Object getItem(int i) {
    // When the essence row is present, positions after it map to index i-1, and the essence
    // position itself has no thread, so callers get null there.
    if(hasEssencePost){
      if(i < stickPostNum){
        return CommonUtils.getOrNull(cpts, i);
      } else if(i > stickPostNum){
        return CommonUtils.getOrNull(cpts, i-1);
      } else{
        return null;
      }
    } else{
      return CommonUtils.getOrNull(cpts, i);
    }
  }

  @Override
  public long getItemId(int i) {
    // Ids are plain positions. They shift when the essence row is inserted, so they are not stable
    // per thread.
    return i;
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    // The essence row sits right after the sticky block; with stickPostNum 0 it is the first row.
    if(hasEssencePost){
      if(position < stickPostNum){
        return TYPE_TOP;
      } else if(position == stickPostNum){
        return TYPE_ESSENCE;
      } else{
        return TYPE_NORMAL;
      }
    } else{
      if(position < stickPostNum){
        return TYPE_TOP;
      } else{
        return TYPE_NORMAL;
      }
    }
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Each builder only receives a convertView of its own type, which is what makes the holder
    // casts inside them valid.
    int type = getItemViewType(i);
    if(type == TYPE_NORMAL){
      return getNormalPostView(i, view, viewGroup);
    } else if(type == TYPE_TOP){
      return getTopPostView(i, view, viewGroup);
    } else{
      return getEssencePostView(view, viewGroup);
    }
  }

  /**
   * 获取普通版块的视图
   */
  private View getNormalPostView(int i, View view, ViewGroup viewGroup) {
    NormalPostHolder holder;
    if (view == null) {
      holder = new NormalPostHolder();
      view = layoutInflater.inflate(R.layout.community_listview_item, viewGroup, false);
      holder.titleText = (TextView) view.findViewById(R.id.community_listview_item_title);
      holder.authorText = (TextView) view.findViewById(R.id.community_listeview_item_who);
      holder.timeText = (TextView) view.findViewById(R.id.community_listeview_item_time);
      holder.lookTimesText = (TextView) view.findViewById(R.id.community_listview_item_looktimes);
      holder.feedbackText = (TextView) view.findViewById(R.id.community_listview_item_feedback);
      holder.labelIcon = (ImageView) view.findViewById(R.id.community_listview_item_icon);
      holder.havePicIcon = (ImageView) view.findViewById(R.id.iv_havepic);
      holder.essenceIcon = (ImageView) view.findViewById(R.id.iv_essence);
      holder.dividerView = (ImageView) view.findViewById(R.id.iv_divider);
      view.setTag(holder);
    } else {
      holder = (NormalPostHolder) view.getTag();
    }

    // Steps back past the essence row. This works because getItemViewType only yields TYPE_NORMAL
    // for positions after it.
    int pos = i;
    if(hasEssencePost){
      pos = i - 1;
    }

    // The divider decision uses the list position, not the thread index.
    holder.dividerView.setVisibility(isDividerVisiable(i) ? View.VISIBLE : View.GONE);

    final CommunityThreadListParcelable thread = cpts.get(pos);
    holder.titleText.setText(" " + thread.getSubject());
    // Read state is keyed by the thread id as a string, the same key the click handler stores.
    if(spfUtil.isPostReaded(thread.getTid() + "")){
      holder.titleText.setTextColor(context.getResources().getColor(R.color.post_list_subject_readed));
    } else{
      holder.titleText.setTextColor(context.getResources().getColor(R.color.post_list_subject_not_read));
    }
    // 如果是精品帖子,则显示精品图标
    if(thread.getDigest() > 0) {
      holder.essenceIcon.setVisibility(View.VISIBLE);
    } else {
      holder.essenceIcon.setVisibility(View.GONE);
    }
    // 如果帖子含图片
    if (thread.getAttachment() == 2) {
      holder.havePicIcon.setVisibility(View.VISIBLE);
    } else {
      holder.havePicIcon.setVisibility(View.GONE);
    }
    holder.authorText.setText(thread.getAuthor());
    holder.timeText.setText(DateUtil.formatRelativeTime(thread.timestamp));
    holder.lookTimesText.setText(TextSpanUtils.formatCount(thread.getViews()));
    holder.feedbackText.setText(TextSpanUtils.formatCount(thread.getReplies()));

    // 判断是不是抢楼帖子
    int labelResId;
    // The status bit check takes precedence over getSpecial, so a thread that matches it never
    // gets the other labels. Unlisted special values fall back to the placeholder drawable.
    if((thread.getStatus() & 0x0004) == 0x0004){
      labelResId = R.drawable.community_lable_qianglou;
    } else{
      switch (thread.getSpecial()) {
        case 1: // 投票
          labelResId = R.drawable.community_lable_toupiao;
          break;
        case 3: // 悬赏
          labelResId = R.drawable.community_lable_xuanshang;
          break;
        case 4: // 活动
          labelResId = R.drawable.community_lable_huodong;
          break;
        default:
          labelResId = R.drawable.community_zhanweitu;
          break;
      }
    }
    holder.labelIcon.setImageResource(labelResId);

    // Captured so the click handler can recolor this row's title at once, before navigating,
    // instead of waiting for a rebind.
    final View finalView = view;
    // The listener is replaced on every bind, so a recycled row never opens the thread it showed
    // before.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsHelper.sendEvent("社区", "帖子列表页", TextSpanUtils.nullToEmpty(mTitle) + "-帖子标题");
        ((TextView) finalView.findViewById(R.id.community_listview_item_title)).setTextColor(context.getResources().getColor(R.color.post_list_subject_readed));
        spfUtil.addReadedPost(thread.getTid() + "");
        IntentNavigator.startPostDetail(context, thread.getTid());
      }
    });
    return view;
  }

  /**
   * 是否要显示分割线
   */
  private boolean isDividerVisiable(int pos){
    // Hides the divider only on the first normal row after the sticky and essence blocks. For
    // example, with stickPostNum 2 it is hidden at position 3 with the essence row and at position
    // 2 without it; with no sticky rows it is hidden at 1 or 0.
    if (stickPostNum > 0 && hasEssencePost && pos == stickPostNum + 1) {
      return false;
    }
    if (stickPostNum > 0 && !hasEssencePost && pos == stickPostNum) {
      return false;
    }
    if (hasEssencePost && stickPostNum == 0 && pos == 1) {
      return false;
    }
    if (!hasEssencePost && stickPostNum == 0 && pos == 0) {
      return false;
    }
    return true;
  }

  /**
   * 获取置顶视图
   */
  private View getTopPostView(final int position, View view, ViewGroup viewGroup) {
    TopPostHolder holder;
    if (view == null) {
      holder = new TopPostHolder();
      view = layoutInflater.inflate(R.layout.community_list_stick, viewGroup, false);
      holder.titleText = (TextView) view.findViewById(R.id.community_list_stick_text);
      holder.driverView = view.findViewById(R.id.community_list_driver);
      holder.essenceIcon = (ImageView) view.findViewById(R.id.iv_essence);
      holder.havePicIcon = (ImageView) view.findViewById(R.id.iv_havepic);
      holder.splitView = view.findViewById(R.id.v_splite);
      view.setTag(holder);
    } else{
      holder = (TopPostHolder) view.getTag();
    }
    // driverView is always hidden for sticky rows.
    holder.driverView.setVisibility(View.GONE);
    // The split line is hidden only on the last sticky row when no essence row follows. For
    // example, with stickPostNum 3 and no essence row it is hidden at position 2.
    holder.splitView.setVisibility(position == stickPostNum -1 && !hasEssencePost ? View.GONE : View.VISIBLE);
    String tv = isXhdpi ? "" : "";

    // Sticky positions equal thread indices, because the essence row always comes after them.
    final CommunityThreadListParcelable thread = cpts.get(position);
    String content = (thread.getDigest() > 0 ? tv : "  ")
        + thread.getSubject();

    // 如果是精品帖子,则显示精品图标
    if(thread.getDigest() > 0) {
      holder.essenceIcon.setVisibility(View.VISIBLE);
    } else {
      holder.essenceIcon.setVisibility(View.GONE);
    }
    // 如果帖子含图片
    if (thread.getAttachment() == 2) {
      holder.havePicIcon.setVisibility(View.VISIBLE);
    } else {
      holder.havePicIcon.setVisibility(View.GONE);
    }

    holder.titleText.setText(content);
    holder.titleText.setTextColor(context.getResources().getColor(R.color.community_c3));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Logs the one-based sticky position, so position 0 logs [title][1].
        AnalyticsHelper.sendEvent("社区", "帖子列表页", "[" + TextSpanUtils.nullToEmpty(mTitle) + "][" + (position + 1) + "]");
        IntentNavigator.startPostDetail(context, thread.getTid());
      }
    });
    return view;
  }

  /**
   * Builds the essence row without a holder, so its children are looked up on every bind.
   */
  private View getEssencePostView(View view, ViewGroup viewGroup){
    if(view == null){
      view = layoutInflater.inflate(R.layout.l_postlist_essence, viewGroup, false);
    }

    TextView tvAll = (TextView) view.findViewById(R.id.tv_all1);
    tvAll.setText(TextSpanUtils.buildTwoColorText(Color.parseColor("#3399FF"), "全部\n精华\n", Color.parseColor("#999999"), essencePostCount + "篇"));
    tvAll.setGravity(Gravity.CENTER);
    tvAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, AllEssencePostListActivity.class);
        // cpts.get(0) cannot fail here, because getCount only adds this row when cpts is
        // non-empty. The first thread's fid is what the full essence list receives.
        intent.putExtra("extra_data", cpts.get(0).fid);
        context.startActivity(intent);
      }
    });

    View post1View = view.findViewById(R.id.rl_post_1);
    // Indices 0 and 1 exist because hasEssencePost requires at least two posts; any further posts
    // are not shown.
    final EssencePost essencePost1 = essencePostList.get(0);
    setPostToView(essencePost1, post1View);

    View post2View = view.findViewById(R.id.rl_post_2);
    final EssencePost essencePost2 = essencePostList.get(1);
    setPostToView(essencePost2, post2View);

    return view;
  }

  private void setPostToView(final EssencePost post, View view){
    ImageView civHeader = (ImageView) view.findViewById(R.id.civ_headimg);
    // The same default drawable covers both the loading and the failed state of the avatar.
    ImageDisplayBuilder.create().setUrl(post.pic)
        .setLoadingImage(R.drawable.icon_default_paper_user)
        .setFailImage(R.drawable.icon_default_paper_user)
        .display(civHeader);
    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
    tvTitle.setText(post.subject);

    TextView tvAuthor = (TextView) view.findViewById(R.id.tv_author);
    tvAuthor.setText(post.author);

    TextView tvReadCount = (TextView) view.findViewById(R.id.tv_readcount);
    tvReadCount.setText(TextSpanUtils.formatCount(post.views));

    TextView tvReplyCount = (TextView) view.findViewById(R.id.tv_replycount);
    tvReplyCount.setText(TextSpanUtils.formatCount(post.replies));

    // Unlike normal rows, this click does not mark the post as read.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentNavigator.startPostDetail(context, post.tid);
      }
    });
  }

  /**
   * The list is copied into the adapter's own list, so later changes to the caller's list are not
   * seen. The essence row appears only when the count is at least 2 and two posts were given.
   */
  public void setEssencePost(ArrayList<EssencePost> essencePostList, int essencePostCount){
    // Clearing first makes each call replace the previous posts rather than append to them.
    // Nothing here refreshes the list, so the caller must call notifyDataSetChanged for the row to
    // appear.
    this.essencePostList.clear();
    this.essencePostList.addAll(essencePostList);
    this.essencePostCount = essencePostCount;
    this.hasEssencePost = this.essencePostCount >= 2 && this.essencePostList.size() >= 2;
  }

  /**
   * Holds a sticky row's child views in the row's tag, so recycled rows skip the lookups.
   */
  public final class TopPostHolder {
    TextView titleText;
    ImageView essenceIcon;
    ImageView havePicIcon;
    View driverView;
    View splitView;
  }

  /**
   * Plays the same role for normal rows, including the divider toggled per position.
   */
  public final class NormalPostHolder {
    TextView titleText;
    TextView authorText;
    TextView timeText;
    TextView lookTimesText;
    TextView feedbackText;
    ImageView labelIcon;
    ImageView havePicIcon;
    ImageView essenceIcon;
    ImageView dividerView;
  }
}
