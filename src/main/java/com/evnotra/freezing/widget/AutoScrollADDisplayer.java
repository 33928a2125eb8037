/*
 * Shows a looping carousel of ad images, built from an Advertise's image URLs or from drawable
 * resources, with optional caller-supplied views inserted at registered positions. Every page view
 * goes into one list shared with the pager adapter, which reports an endless page count and maps
 * each page to the list index page modulo size. Sets of two or three views are repeated in rounds
 * until at least four exist. applyViews then refreshes the adapter, gives the indicator the real
 * count, jumps far from page zero and starts the self-reposting autoScroll timer.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.AdStatistics;
import com.evnotra.freezing.entity.Advertise;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.KeyboardUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollADDisplayer extends RelativeLayout {
    private static final String TAG = "AutoScrollADDisplayer";
    public static final int TAG_HAS_AD = 1;
    public static final int TAG_NO_AD = 2;

    /**
     * Width-to-height ratios per ad place, used by setViewHeight as height = width / ratio; 2.4
     * turns a 1080-pixel width into 450.
     */
    private static final float SCALE_AD_TYPE_SLIDESHOW = 2.4f;// 首页slideshow
    public static final float SCALE_AD_TYPE_HOME = 2.4f;// 首页顶部
    public static final float SCALE_AD_TYPE_HOME_LUCKPREGNANCY = 1.8f;// 首页幸孕期间欲孕

    private static final float SCALE_AD_TYPE_MALL_HOME = 2.4f;// 商城首页
    private static final float SCALE_AD_TYPE_CLINIC = 320f / 90;// 商城诊所
    private static final float SCALE_AD_TYPE_PREGNANCE_GIFT = 2.4f;// 商城怀孕礼
    private static final float SCALE_AD_TYPE_CATEGORY = 640f / 180;
    private static final float SCALE_AD_TYPE_GROUP_LIST = 2.4f;// 群列表
    /**
     * Milliseconds; the default both for the first delay in startScroll and for the interval
     * between later ticks.
     */
    private static final long DEFAULT_DISPLAY_TIME = 3000L;
    private static final float SCALE_AD_TYPE_FOOTER = 2.4f;
    private static final float SCALE_AD_TYPE_POST_DETAIL = 320f / 90;// 贴子详情中间
    private static final float SCALE_AD_TYPE_PERSONAL = 320f / 90;// 我的页推荐
    private ViewPagerWihtListView vp;
    public CirclePageIndicator cpi;

    private boolean isPause = false;
    private long dispalyTime = DEFAULT_DISPLAY_TIME;// 默认滚动间隔
    private long delayTime = DEFAULT_DISPLAY_TIME;
    /**
     * Set by startScroll and cleared by stopScroll; stopScroll removes the callback only while
     * this is true.
     */
    private boolean isScrolling = false;
    private boolean isPageIndicatorRight = false;
    /**
     * When true, clicking an image without a positive tid opens nothing, though the statistics
     * step still runs.
     */
    private boolean isFromStore;

    public boolean isPause() {
        return isPause;
    }

    /**
     * When pausing with custom views registered, the pager moves within the current cycle to the
     * page whose index modulo the real count is 1. With a real count of 3 and page 2003, 2003 % 3
     * = 2, so it moves to 2002.
     */
    public void setPause(boolean pause) {
        isPause = pause;
        if (isPause) {
            if (customViews == null || customViews.size() == 0) return;
            int currentItem = vp.getCurrentItem();
            int i = currentItem % getRealCount();
            vp.setCurrentItem(currentItem + 1 - i);
        }
    }

    /**
     * Reposts itself on every run, so once started it ticks every dispalyTime milliseconds until
     * stopScroll removes it. While the view is not VISIBLE or is paused, a tick skips the page
     * advance.
     */
    Runnable autoScroll = new Runnable() {

        @Override
        public void run() {
            if (getVisibility() == VISIBLE) {
                if (!isPause) {
                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                }
            }
            postDelayed(autoScroll, dispalyTime);
        }

    };
    private boolean isRoundCorner = false;
    private Context context;
    private AdPagerAdapter maxAdapter;
    private Button mBtnClose;
    /**
     * The same list instance the adapter reads, so changes here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<View> views;
    /**
     * Insertion positions registered by addCustomeView; each one is passed to the listener to get
     * a view.
     */
    private List<Integer> customViews = null;
    private OnAddCustomViewListener onAddCustomViewListener = null;
    private Advertise mAdvertise;
    /**
     * 实际轮播图片(不算人为插入的自定义视图） 的数量
     */
    private int baseViewNo = 0;

    public AutoScrollADDisplayer(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollADDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoScrollADDisplayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ViewPagerWihtListView getVp() {
        return vp;
    }

    public void setVp(ViewPagerWihtListView vp) {
        this.vp = vp;
    }

    /**
     * Delegates to the indicator, so it reflects the count last passed to
     * setViewPagerAndRealCount.
     */
    public int getRealCount() {
        return cpi.getRealCount();
    }

    public boolean isFromStore() {
        return isFromStore;
    }

    public void setIsFromStore(boolean isFromStore) {
        this.isFromStore = isFromStore;
    }

    public CirclePageIndicator getCpi() {
        return cpi;
    }

    public boolean isPageIndicatorRight() {
        return isPageIndicatorRight;
    }

    public void setCpiLayoutParam(RelativeLayout.LayoutParams lp) {
        cpi.setLayoutParams(lp);
    }

    public void setIsPageIndicatorRight(boolean isPageIndicatorRight) {
        this.isPageIndicatorRight = isPageIndicatorRight;
        cpi.setmRight(isPageIndicatorRight);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        cpi.setOnPageChangeListener(listener);
    }

    public boolean isRoundCorner() {
        return isRoundCorner;
    }

    public void setIsRoundCorner(boolean isRoundCorner) {
        this.isRoundCorner = isRoundCorner;
    }

    public OnAddCustomViewListener getOnAddCustomViewListener() {
        return onAddCustomViewListener;
    }

    public void setOnAddCustomViewListener(OnAddCustomViewListener onAddCustomViewListener) {
        this.onAddCustomViewListener = onAddCustomViewListener;
    }

    /**
     * Finds the pager, close button and indicator in the inflated layout; the close button stays
     * GONE until setCloseVisible is called.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.l_auto_scroll_ad_displayer, this);

        vp = (ViewPagerWihtListView) findViewById(R.id.vpAd);
        mBtnClose = (Button) findViewById(R.id.btn_ad_close);
        mBtnClose.setVisibility(GONE);
        cpi = (CirclePageIndicator) findViewById(R.id.cpi1);

        views = new ArrayList<>();
        maxAdapter = new AdPagerAdapter(views);

        vp.setAdapter(maxAdapter);

        if (!isInEditMode()) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the count that applyViews may already have set, when content came
                    // before this runnable ran.
                    cpi.setViewPagerAndRealCount(vp, getRealCount());
                }
            });
        }
    }

    /**
     * An empty list makes the adapter report zero pages. Registered custom positions are dropped
     * too, so they must be added again before the next load.
     */
    public void reset() {
        views.clear();
        maxAdapter.notifyDataSetChanged();
        mAdvertise = null;
        customViews = null;
    }

    /**
     * Each click reads mAdvertise for its id, which setAdvertise assigns before calling this
     * method.
     */
    public void setImageUrls(Advertise advertise) {
        List<String> urls = advertise.urls;
        final List<String> links = advertise.links;
        final List<Integer> tids = advertise.tid;
        if (urls == null || urls.isEmpty())
            return;
        // Set before the loop because needAddCustomeView uses it to place custom views in later
        // rounds.
        baseViewNo = urls.size();
        int round = 0;
        do {
            round++;
            final int size = urls.size();
            for (int i = 0; i < size; i++) {
                String url = urls.get(i);
                // urlIndex is the index within urls, so copies made in later rounds open the same
                // link or tid.
                final int urlIndex = i;
                ImageView imageView = getImageView();
                // An empty URL still adds a blank view with no click handler, so later views keep
                // their index i for the link and tid lookup.
                if (!TextUtils.isEmpty(url)) {
                    ImageDisplayBuilder.create().setUrl(url).display(imageView);
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String url = CommonUtils.getOrNull(links, urlIndex);
                            Integer postId = CommonUtils.getOrNull(tids, urlIndex);
                            // A missing or non-positive tid falls back to the link at the same
                            // index, which may be null.
                            if (postId == null) postId = 0;
                            if (postId > 0) {
                                IntentNavigator.startPostDetail(context, postId);
                            } else {
                                if (!isFromStore) {
                                    CommonActivity.startUrl(getContext(), url);
                                }
                            }
                            // The statistic is written only when the soft keyboard is not shown,
                            // and saveAdStatistics then keeps it only if its date, space and type
                            // are all positive.
                            if (context!=null&&!KeyboardUtil.isKeyboardShown(context)) {
                                // 记录广告统计
                                CommonUtils.saveAdStatistics(new AdStatistics(2, mAdvertise.id
                                        , DateUtil.toEpochSeconds(DateUtil.now())));
                            }
                        }
                    });
                }
                views.add(imageView);
            }
            needAddCustomeView(round);
        } while ((views.size() > 1 && views.size() < 4));
        baseViewNo = urls.size();
        // The indicator count includes every registered custom position, even ones whose insertion
        // was skipped.
        applyViews(customViews == null ? urls.size() : (urls.size() + customViews.size()));
    }

    public void setAdvertise(Advertise advertise) {
        this.mAdvertise = advertise;
        setImageUrls(advertise);
        setViewHeight(advertise.place);
    }

    /**
     * Only the type home_topPregnancy has an effect; any other type leaves the view unchanged.
     */
    public void setLuckPregnancyAdvertise(String type) {
        switch (type) {
            case "home_topPregnancy":
                // Custom views are repeated in rounds, as setImageUrls repeats its images, so no
                // view is needed at two live positions. The indicator gets the first round's count.
                addCustomeView();
                int realCount = views.size();
                while (views.size() > 1 && views.size() < 4) {
                    addCustomeView();
                }
                applyViews(realCount);
                setViewHeight(type);
                break;
            default:
                break;
        }
    }

    /**
     * Appends one view per registered position, in registration order, ignoring the positions'
     * values and skipping nulls. Does nothing unless positions are registered and a listener is
     * set.
     */
    private void addCustomeView() {
        if (customViews == null || customViews.size() == 0) return;
        if (onAddCustomViewListener != null) {
            for (int i : customViews) {
                View view = onAddCustomViewListener.onAddCustomView(i);
                if (view != null) {
                    views.add(view);
                }
            }
        }
    }

    /**
     * Posted so that the width is measured first; height = width / ratio, truncated. For a width
     * of 1080, clinic gives 1080 / (320 / 90) = 303.75, so 303. An unknown place keeps the current
     * height, and place must be non-null.
     */
    private void setViewHeight(final String place) {
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                int with = getWidth();
                int height = layoutParams.height;
                switch (place) {
                    case "forumHome":
                        height = (int) (with / SCALE_AD_TYPE_HOME);
                        break;
                    case "pregnancyGift":
                        height = (int) (with / SCALE_AD_TYPE_PREGNANCE_GIFT);
                        break;
                    case "category":
                        height = (int) (with / SCALE_AD_TYPE_CATEGORY);
                        break;
                    case "clinic":
                        height = (int) (with / SCALE_AD_TYPE_CLINIC);
                        break;
                    case "mall_home":
                        height = (int) (with / SCALE_AD_TYPE_MALL_HOME);
                        break;
                    case "threadDetail":
                    case "threadDetail_ivf":
                    case "setting":
                        height = (int) (with / SCALE_AD_TYPE_POST_DETAIL);
                        break;
                    case "personal":
                        height = (int) (with / SCALE_AD_TYPE_PERSONAL);
                        break;
                    case "slideshow":
                        height = (int) (with / SCALE_AD_TYPE_SLIDESHOW);
                        break;
                    case "footer":
                        height = (int) (with / SCALE_AD_TYPE_FOOTER);
                        break;
                    case "home_topPregnancy":
                        height = (int) (with / SCALE_AD_TYPE_HOME_LUCKPREGNANCY);
                        break;
                    case "groupList":
                        height = (int) (with / SCALE_AD_TYPE_GROUP_LIST);
                        break;
                    default:
                        break;
                }
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            }
        });
    }

    public Advertise getAdvertise() {
        return mAdvertise;
    }

    /**
     * Uses the same round scheme as setImageUrls, for local drawables. The empty click listener
     * makes each image take its clicks without acting on them.
     */
    public void setImageReses(List<Integer> reses) {
        if (reses == null || reses.isEmpty())
            return;
        baseViewNo = reses.size();
        int round = 0;
        do {
            round++;
            for (int i : reses) {
                ImageView imageView = getImageView();
                imageView.setImageResource(i);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                views.add(imageView);
            }
            needAddCustomeView(round);
        } while ((views.size() > 1 && views.size() < 4));
        applyViews((customViews == null ? reses.size() : (customViews.size() + reses.size())));
    }

    /**
     * Registers a custom view position. It takes effect only if registered before a load, and a
     * duplicate inserts a second view.
     */
    public void addCustomeView(int pos) {
        if (customViews == null) customViews = new ArrayList<>();
        customViews.add(pos);
    }

    /**
     * For each registered position i, with index counting from 1, inserts the listener's view at
     * (baseViewNo + index) * (round - 1) + i when i lies within the list. With two images and one
     * view at 1, round one gives [a, C, b]. Round two appends a and b, then inserts at (2 + 1) * 1
     * + 1 = 4, giving [a, C, b, a, C, b].
     */
    private void needAddCustomeView(int round) {
        if (customViews == null) return;
        int index = 0;
        for (int i : customViews) {
            index++;
            if (onAddCustomViewListener == null)
                continue;
            View view = onAddCustomViewListener.onAddCustomView(i);
            if ((i >= 0) && (i <= views.size())) {
                int pos = (baseViewNo + index) * (round - 1) + i;
                views.add(pos, view);
                // Only first-round positions go to the indicator. Its radius is half a drawable's
                // height, read with inJustDecodeBounds so that no bitmap is allocated.
                if (round == 1) {
                    cpi.setCustomViewPos(pos);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.bbt_icon_itcrcm, options);
                    cpi.setRadius(options.outHeight / 2);
                }
            }
        }
    }

    /**
     * Notifies the adapter before moving the pager so that the new page count is in place.
     * Starting at views.size() * 500, a multiple of the list size, shows the first view with many
     * pages behind it, for example page 2000 for four views.
     */
    private void applyViews(int imageUrlSize) {
        maxAdapter.notifyDataSetChanged();
        cpi.setViewPagerAndRealCount(vp, imageUrlSize);
        if (imageUrlSize == 1) {
            // INVISIBLE keeps the indicator's space in the layout.
            cpi.setVisibility(INVISIBLE);
        }
        vp.setCurrentItem(this.views.size() * 500, false);
        startScroll();
    }

    /**
     * isRoundCorner must be set before loading for the 8dp rounded corners to apply; FIT_XY
     * stretches each image to fill the page.
     */
    private ImageView getImageView() {
        ImageView imageView;
        if (isRoundCorner) {
            imageView = new RoundedImageView(context);
            ((RoundedImageView) imageView).setCornerRadius(DensityUtil.dip2px(context, 8.0f));
        } else {
            imageView = new ImageView(context);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void setCloseVisible(OnClickListener onClickListener) {
        mBtnClose.setVisibility(VISIBLE);
        mBtnClose.setOnClickListener(onClickListener);
    }

    private boolean isCanScroll() {
        return views.size() > 1;
    }

    /**
     * Removing any pending callback before posting keeps repeated calls from running several
     * timers at once. The first tick waits delayTime and later ones wait dispalyTime.
     */
    public void startScroll() {
        if (isCanScroll()) {
            isScrolling = true;
            removeCallbacks(autoScroll);
            postDelayed(autoScroll, this.delayTime);
        }
    }

    public void stopScroll() {
        if (isScrolling) {
            removeCallbacks(autoScroll);
            isScrolling = false;
        }
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    /**
     * Read on every tick, so a change applies from the next repost.
     */
    public void setDispalyTime(long displayTime) {
        this.dispalyTime = displayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Receives a position registered through addCustomeView and returns the view to show for it.
     */
    public interface OnAddCustomViewListener {
        public View onAddCustomView(int position);
    }

    /**
     * Maps an endless page range onto the shared list, so any page p shows views.get(p % size).
     */
    public class AdPagerAdapter extends PagerAdapter {

        private List<View> views;

        public AdPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * A single view gets exactly one page, so it cannot be swiped or looped; two or more get
         * Integer.MAX_VALUE.
         */
        @Override
        public int getCount() {
            if (views.isEmpty()) {
                return 0;
            } else if (views.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position % views.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position % views.size());
            // One View object serves many virtual pages, so it is detached from any earlier parent
            // before being added here.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
            container.addView(view, 0);
            return view;
        }

    }
}
