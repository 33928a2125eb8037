/*
 * Lets a list be pulled past its top to run a refresh callback and past its bottom to run a
 * load-more callback. Every movement is made through one value, the header's top margin:
 * -headerHeight hides the header, 0 shows it fully, and -(headerHeight + footerHeight) pushes the
 * content up far enough to show the footer. onInterceptTouchEvent decides on each move whether a
 * pull starts and sets mPullState. onTouchEvent then shifts the margin and switches the labels. On
 * release it either snaps back or enters the refreshing state, which lasts until
 * onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.freezing.R;

/**
 * 下拉刷新、上拉加载更多的容器。内容是它的一个AdapterView子控件（如ListView），
 * 头部在内容上方（负的topMargin藏起来），底部在内容下方；
 * 列表到顶时下拉露出头部，到底时上拉露出底部，松手超过头/底部高度即触发回调
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Header and footer each keep one of these three states in mHeaderState and mFooterState;
     * while either is REFRESHING, no new pull is accepted.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    /**
     * Values for mPullState, the direction of the pull in progress, reset to PULL_NONE when the
     * finger lifts.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_NONE = -1;
    /** 手指移动距离与头部移动距离的比例 */
    private static final float DRAG_RATE = 0.3f;

    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    /**
     * Measured once when each view is added; every margin threshold below is derived from these
     * two heights.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    /**
     * The last AdapterView child found after inflation; the pull checks read its scroll position
     * without a null check, so the layout must contain one.
     */
    private AdapterView<?> mAdapterView;

    /**
     * Screen Y of the previous event, set on down and after every handled move, so each move
     * applies only the step since the last one.
     */
    private int mLastMotionY;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState = PULL_NONE;
    private boolean mHeaderEnable = true;
    private boolean mFooterEnable = true;
    /** 底部文字后面附加的说明，如"(40/57)" */
    private String mSupply = "";

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    /**
     * The header is added before the XML children are attached, so it becomes child 0, above the
     * content.
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addHeaderView();
    }

    private void addHeaderView() {
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.l_pull_to_refresh_header, this, false);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        // Measuring here gives the header's natural height before any layout has happened.
        measureView(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // A negative top margin equal to its height places the header just above this view's top
        // edge, out of sight.
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    private void addFooterView() {
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.l_pull_to_refresh_footer, this, false);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        measureView(mFooterView);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // Added at its natural height with no margin; it comes into view only when the header
        // margin drops below -headerHeight and pushes everything up.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 底部必须在布局里的内容之后加入
        addFooterView();
        // If several AdapterView children exist, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) view;
            }
        }
    }

    private void measureView(View child) {
        // UNSPECIFIED lets the view report its natural size, since no parent size is known yet.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only recorded; the down event is never intercepted, so the list still gets taps
                // and its own scrolling.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the list, and later moves
                // arrive in onTouchEvent with mPullState already set.
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: a 100-pixel finger move with DRAG_RATE 0.3 shifts the header margin by
                // 30 pixels.
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY);
                }
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release decision reads only the margin: a pull-down refreshes at 0 or more,
                // a pull-up loads once the margin reaches -(header + footer), and anything short
                // of that hides the header again.
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN_STATE) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    // With a header of 60 and a footer of 50, the margin must be -110 or lower,
                    // that is, the content has been pushed up by the full footer height.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                // Cleared so the next gesture must pass isRefreshViewScroll again before it moves
                // anything.
                mPullState = PULL_NONE;
                break;
        }
        // Always consumed, so events that reach this view are not handed back to its parent.
        return true;
    }

    /**
     * 列表到顶再下拉、到底再上拉时由本控件接管滑动
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // While a refresh or a load runs, neither direction can be pulled until the matching
        // complete method resets the state.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (deltaY > 0 && mHeaderEnable) {
            // Pull-down starts when the list is empty (no first child), or when it shows item 0
            // with its top not above the top padding, meaning it is scrolled fully up.
            View child = mAdapterView.getChildAt(0);
            if (child == null || (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop())) {
                mPullState = PULL_DOWN_STATE;
                return true;
            }
        } else if (deltaY < 0 && mFooterEnable) {
            // Pull-up needs a last child whose bottom fits inside the list and that is the
            // adapter's last item, so an empty list never starts a pull-up.
            View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            if (lastChild != null && lastChild.getBottom() <= mAdapterView.getHeight()
                    && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The label changes only when a threshold is crossed: at 0 or more the release label is
        // set once; between -headerHeight and 0 the pull label is shown; at -headerHeight or lower
        // nothing changes.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
            mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The same scheme as the header, with the threshold at a magnitude of header plus footer
        // height.
        if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
            setFooterText(getContext().getString(R.string.pull_to_refresh_footer_release_label));
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight) {
            setFooterText(getContext().getString(R.string.pull_to_refresh_footer_pull_label));
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /**
     * 按手指位移改变头部的topMargin，内容随之上下移动
     */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // The step is scaled and then cast to int, which truncates toward zero: a margin of -60
        // with deltaY 10 becomes -57.
        float newTopMargin = params.topMargin + deltaY * DRAG_RATE;
        // 上拉时不能把头部拉下来，下拉时不能把内容推上去
        if (deltaY > 0 && mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
            // During a pull-up, a downward move that would lift the margin above -headerHeight is
            // ignored, so the header cannot appear; the next guard does the reverse for a
            // pull-down.
            return params.topMargin;
        }
        if (deltaY < 0 && mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
            return params.topMargin;
        }
        params.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(params);
        return params.topMargin;
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        // A margin of 0 keeps exactly the whole header in view while the callback runs.
        setHeaderTopMargin(0);
        mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
        mHeaderProgressBar.setVisibility(VISIBLE);
        if (mOnHeaderRefreshListener != null) {
            // Called synchronously on the touch thread; until the listener's side calls
            // onHeaderRefreshComplete, all pulling stays blocked.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // Holds the content pushed up by exactly the footer height, so the footer stays visible
        // during the load.
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        setFooterText(getContext().getString(R.string.pull_to_refresh_footer_refreshing_label));
        mFooterProgressBar.setVisibility(VISIBLE);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setFooterText(String text) {
        // Every footer label goes through here, so the supply text always follows it.
        mFooterTextView.setText(text + mSupply);
    }

    /**
     * 下拉刷新完成，收起头部
     */
    public void onHeaderRefreshComplete() {
        // Clearing REFRESHING at the end of this method is what lets isRefreshViewScroll accept
        // new pulls again.
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
        mHeaderProgressBar.setVisibility(GONE);
        mHeaderState = PULL_TO_REFRESH;
    }

    /**
     * 加载更多完成，收起底部
     */
    public void onFooterRefreshComplete() {
        // Returning the margin to -headerHeight lowers the content back over the footer.
        setHeaderTopMargin(-mHeaderViewHeight);
        setFooterText(getContext().getString(R.string.pull_to_refresh_footer_pull_label));
        mFooterProgressBar.setVisibility(GONE);
        mFooterState = PULL_TO_REFRESH;
    }

    /**
     * 设置底部文字后附加的说明，如已加载楼层/总楼层
     */
    public void setSupply(String supply) {
        mSupply = supply;
        // During a load the label is left alone so the loading text stays; the new supply appears
        // at the next label change.
        if (mFooterState != REFRESHING) {
            setFooterText(getContext().getString(R.string.pull_to_refresh_footer_pull_label));
        }
    }

    /**
     * @param headerEnable 是否可以下拉刷新
     * @param footerEnable 是否可以上拉加载更多
     */
    public void setPullEnable(boolean headerEnable, boolean footerEnable) {
        // Read only when a pull is about to start, so a pull already under way is not stopped.
        mHeaderEnable = headerEnable;
        mFooterEnable = footerEnable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
