/*
 * Extends ListView with a hidden header row that is revealed by dragging down from the top and
 * driven by a small state machine of DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING,
 * which changeHeaderViewByState maps to header padding, icon and text. The down, move and up
 * events handled here are offered to an OnScrollOverListener; when it returns true, the event is
 * consumed and the default ListView handling is skipped. A move that pulls up past the last
 * counted item calls onListViewBottomAndPullUp. The view registers itself as its own scroll
 * listener to track the first visible item, forwarding to any listener set by callers. Releasing
 * past the threshold sets the static canRefleash flag, which the listener reads in onMotionUp.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.R;

/**
 * A ListView can callback when scroll over the list view top or bottom If you
 * not interset with top or bottom, Just don't implements method
 * {@code onListViewTopAndPullDown} of {@code OnScrollOverListener}
 */
public class OvulationScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Checked only on moves; when false, drags at the top no longer advance the header states.
	 */
	public boolean showRefresh = true;//是否显示刷新

	private static final String TAG = "listview";

	// 实际的padding的距离与界面上偏移距离的比例
	private static final int RATIO = 3;

	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;

	private ImageView ivProgress;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;

	/**
	 * Measured natural height of the header; the header is hidden by a top padding of minus this
	 * value.
	 */
	private int headContentHeight;

	/**
	 * startY is in view coordinates from getY, while mLastY is in raw screen coordinates and is
	 * refreshed on each handled event to give per-event deltas.
	 */
	private int startY;
	private int mLastY;

	/**
	 * First visible position reported by onScroll; a pull-down start is only recorded when this is
	 * 0, the header position.
	 */
	private int firstItemIndex;

	private int state;

	private boolean isBack;
	private Animation rotateAnimation;

	private boolean isAutoloadAtButtom = false;
	/**
	 * Default listener returns false for every callback, so nothing is consumed until a real
	 * listener is set.
	 */
	private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {
		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
			return false;
		}
	};
	/**
	 * Count of trailing positions left out when deciding the list has reached its bottom.
	 */
	private int mBottomPosition;

	/**
	 * Static, so it is shared by every instance of this list in the process.
	 */
	public static boolean canRefleash = false;

	/**
	 * OnScrollOverListener 接口在两种情况下回进行回调 1. ListView 被滚动到头部时继续往下拉 2.
	 * ListView 被滚动到底部时继续往上拉
	 * <p>
	 * 注意: 如果不需要某一种监听请简单的返回false
	 */
	public interface OnScrollOverListener {

		public boolean onListViewTopAndPullDown(int delta);

		/**
		 * You can call {@code setBottomPosition} to determine when to callback
		 * {@code onListViewBottomAndPullUp }
		 */
		public boolean onListViewBottomAndPullUp(int delta);

		public boolean onMotionDown(MotionEvent ev);

		public boolean onMotionMove(MotionEvent ev, int delta);

		public boolean onMotionUp(MotionEvent ev);

	}

	private OnScrollListener userOnScrollListener;

	public OvulationScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OvulationScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OvulationScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mBottomPosition = 0;
		this.setCacheColorHint(0);
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.ovulation_pull_down_head, null);

		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		ivProgress = (ImageView) headView.findViewById(R.id.iv_progress);

		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_rotate);

		// The header has not been laid out yet, so it is measured directly to learn its height
		// before being hidden.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		this.addHeaderView(headView, null, false);
		this.setOnScrollListener(this);

		state = DONE;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The view always stays registered as its own listener so firstItemIndex keeps updating;
		// any other listener is kept and called from onScroll and onScrollStateChanged.
		if (l != this) {
			userOnScrollListener = l;
		}
		super.setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handleByUser = false;

		final int action = ev.getAction();
		final int rawY = (int) ev.getRawY();
		cancelLongPress();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) ev.getY();
			}

			mLastY = rawY;

			handleByUser = mOnScrollOverListener.onMotionDown(ev);
			if (handleByUser) {
				mLastY = rawY;
				return handleByUser;
			}

			break;

		case MotionEvent.ACTION_UP:

			// On release a partial pull snaps back to DONE, while a pull past the threshold
			// becomes REFRESHING and raises canRefleash before the listener's onMotionUp runs; a
			// refresh already running is left alone.
			if (state != REFRESHING && state != LOADING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					canRefleash = true;
				}
			}

			isRecored = false;
			isBack = false;
			if (mOnScrollOverListener.onMotionUp(ev)) {
				mLastY = rawY;
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();

			if (showRefresh) {
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				// With a header height of 60 and RATIO 3, a drag of 90 pixels gives 90 / 3 = 30 <
				// 60, staying in PULL_To_REFRESH with top padding -60 + 30 = -30; a drag of 180
				// gives 60 >= 60, moving to RELEASE_To_REFRESH with padding 0, and further
				// dragging adds space above the header; dragging back to or above startY returns
				// to DONE.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {

						// Keeps the list pinned at its first position while the header is being
						// stretched.
						setSelection(0);

						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {

						setSelection(0);

						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					// Any downward drag from the recorded start begins a new pull.
					if (state == DONE && (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}

					if (state == PULL_To_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}

					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
			}

			//PullUp
			final int childCount = getChildCount();
			if (childCount == 0) {
				return super.onTouchEvent(ev);
			}

			// ListView wraps its adapter once header or footer rows are added, so the count
			// includes them: 20 data rows plus one header and one footer with mBottomPosition 1
			// give 22 - 1 = 21, and firstVisible 12 with 10 children gives 22 >= 21, counted as
			// the bottom.
			final int itemCount = getAdapter().getCount() - mBottomPosition;
			final int deltaY = rawY - mLastY;
			final int lastChildBottom = getChildAt(childCount - 1).getBottom();
			final int listBottom = getHeight() - getPaddingBottom();//获取下padding
			final int firstVisible = getFirstVisiblePosition();

			//滑动距离
			handleByUser = mOnScrollOverListener.onMotionMove(ev, deltaY);
			if (handleByUser) {
				mLastY = rawY;
				return true;
			}

			//滑动到底部
			if ((firstVisible + childCount >= itemCount) && lastChildBottom <= listBottom && deltaY < 0) {
				handleByUser = mOnScrollOverListener.onListViewBottomAndPullUp(deltaY);
				if (handleByUser) {
					mLastY = rawY;
					return true;
				}
			}
			break;
		}

		// Events the listener did not consume update mLastY and fall through to normal ListView
		// handling.
		mLastY = rawY;
		return super.onTouchEvent(ev);
	}

	public void setTopPosition(int top) {
		if (getAdapter() == null) {
			throw new NullPointerException("You must set adapter before setTopPosition!");
		}
		if (top < 0) {
			throw new IllegalArgumentException("Top position must > 0");
		}
	}

	/**
	 * Needs an adapter already set; zero is accepted and negative values throw.
	 */
	public void setBottomPosition(int bottom) {
		if (getAdapter() == null) {
			throw new NullPointerException("You must set adapter before setBottonPosition!");
		}
		if (bottom < 0) {
			throw new IllegalArgumentException("Bottom position must > 0");
		}

		mBottomPosition = bottom;
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	public void setAutoLoadAtButtom(boolean autoLoadAtButtom) {
		isAutoloadAtButtom = autoLoadAtButtom;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;

		if (userOnScrollListener != null) {
			userOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With auto-load on, coming to rest with the last position on screen, footer included,
		// fires the bottom callback with a delta of 0; its return value is ignored.
		if (isAutoloadAtButtom && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if ((view.getLastVisiblePosition() + 1) == view.getCount()) {
				mOnScrollOverListener.onListViewBottomAndPullUp(0);
			}
		}

		if (userOnScrollListener != null) {
			userOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width comes from the layout params against a zero, unconstrained parent spec; height is
		// exact for a fixed positive height, otherwise unconstrained so the header reports its
		// natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * DONE hides the header again through negative top padding.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * Shows the whole header with zero padding and the spinning icon; canRefleash is left
	 * unchanged.
	 */
	public void showRefreshView() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		// Padding is set here only for REFRESHING and DONE; the two pull states get their padding
		// from the move handler in onTouchEvent.
		switch (state) {
		case RELEASE_To_REFRESH:
			ivProgress.setImageResource(R.drawable.common_img_borefreshloading);
			ivProgress.clearAnimation();
			tipsTextview.setVisibility(View.VISIBLE);

			tipsTextview.setText("  松手立即刷新");

			break;
		case PULL_To_REFRESH:
			ivProgress.setImageResource(R.drawable.common_img_borefreshdropdown);
			ivProgress.clearAnimation();
			tipsTextview.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				tipsTextview.setText("  下拉可以刷新");
			} else {

				tipsTextview.setText("  下拉可以刷新");
			}
			break;

		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);

			ivProgress.setImageResource(R.drawable.common_img_borefreshloading);
			ivProgress.clearAnimation();
			ivProgress.startAnimation(rotateAnimation);
			tipsTextview.setText("  正在刷新数据中...");
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			ivProgress.clearAnimation();
			tipsTextview.setText("  下拉可以刷新");
			break;
		}
	}

}
