/*
 * Wraps a pull-to-refresh list in a vertical layout and adds a clickable footer that asks for more
 * data. The listener's onRefresh runs when the list is released past its pull threshold. Its
 * onMore runs when the footer is tapped, or when the list is pulled up at the bottom while
 * fetching is enabled. The caller reports back through refreshComplete or notifyDidMore, which
 * post to a handler that resets the header, the footer text and the spinning icon. Two flags gate
 * loading: mIsFetchMoreing blocks a second request while one is pending, and mIsEnd blocks loading
 * until a release past the threshold or setEnding clears it.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.R;

public class OvulationPullDownView extends LinearLayout implements OvulationScrollOverListView.OnScrollOverListener {

	private ImageView ivXiaobo;

	/**
	 * Pixels of vertical finger travel from the down point before onMotionMove stops consuming
	 * moves and lets the list scroll.
	 */
	private static final int START_PULL_DEVIATION = 50;
	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_DID_MORE = 5;

	protected OvulationScrollOverListView mListView;
	protected View mFooterView;
	private Animation rotateAnim;
	protected boolean mIsFetchMoreing = false;
	protected TextView mFooterTextView;
	protected OnPullDownListener mOnPullDownListener;
	protected float mMotionDownLastY;
	protected boolean mIsPullUpDone;
	protected boolean mEnableAutoFetchMore;
	protected boolean mIsEnd = false;
	/**
	 * Created while the view is constructed, so messages run on that thread's looper;
	 * notifyDidMore and refreshComplete only post, so they can be called from another thread.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				mListView.onRefreshComplete();
				if (mListView.getAdapter() != null) {
					// Hides the footer while the adapter is empty, so an empty list shows no
					// load-more row.
					mFooterView.setVisibility(mListView.getAdapter().isEmpty() ? View.INVISIBLE : View.VISIBLE);
				}
				break;

			case WHAT_DID_MORE:
				// Clearing this flag lets the footer click and the pull-up trigger start a new
				// load.
				mIsFetchMoreing = false;
				setFooterTextView();
				ivXiaobo.clearAnimation();
				ivXiaobo.setImageResource(R.drawable.common_img_borefreshdropdown);
				break;
			}
		}

	};

	public OvulationPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public OvulationPullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void refreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * With enable true, setBottomPosition throws unless an adapter is already set on the list, so
	 * callers, including setShowFooter and setAutoLoadAtButtom, must set the adapter first;
	 * bottomItemCount trailing positions are left out of the list's bottom check.
	 */
	public void enableFetchMore(boolean enable, int bottomItemCount) {
		if (enable) {
			mListView.setBottomPosition(bottomItemCount);
		} else {//不管有没有更多信息
			setFooterTextView();
		}
		mEnableAutoFetchMore = enable;
	}

	protected void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.progress_rotate);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.ovulation_pulldown_footer, mListView, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		ivXiaobo = (ImageView) mFooterView.findViewById(R.id.iv_xiaobo);
		mFooterView.setOnClickListener(new OnClickListener() {

			public void onClick(View clickedView) {
				if (!mIsFetchMoreing && !mIsEnd) {
					mIsFetchMoreing = true;
					mFooterTextView.setText("正在刷新数据中...");
					ivXiaobo.setImageResource(R.drawable.common_img_borefreshloading);
					ivXiaobo.clearAnimation();
					ivXiaobo.startAnimation(rotateAnim);
					mOnPullDownListener.onMore();
				}
			}
		});
		mFooterView.setVisibility(View.INVISIBLE);

		// The footer is inflated before the list exists and is attached to it only at the end,
		// through addFooterView.
		mListView = new OvulationScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setCacheColorHint(0);

		addView(mListView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		//初始化listener	
		mOnPullDownListener = new OnPullDownListener() {
			public void onRefresh() {
			}

			public void onMore() {
			}
		};

		mListView.addFooterView(mFooterView);
	}

	public void refreshView() {
		mListView.showRefreshView();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	/**
	 * 是否能填入一屏幕item
	 */
	protected boolean isFillScreenItem() {
		// Returns true when fewer rows are visible than exist, footers excluded; positions 0 to 10
		// visible with one footer give 10 - 1 - 0 + 1 = 10, so a getCount of 21 gives 10 < 20,
		// true, and a getCount of 11 gives 10 < 10, false.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int visibleCount = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount() - firstVisiblePosition + 1;

		if (visibleCount < mListView.getCount() - mListView.getFooterViewsCount()) {
			return true;
		}

		return false;
	}

	//************** implements OvulationScrollOverListView.OnScrollOverListener ************//

	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	public boolean onListViewBottomAndPullUp(int delta) {
		// Returning false lets the list handle the move itself. Data marked as ended is not
		// fetched, as with the footer click.
		if (!mEnableAutoFetchMore || mIsFetchMoreing || mIsEnd) {
			return false;
		}

		// When not every row is on screen, starts a load and returns true so the list consumes the
		// move; otherwise all data already fits, so it is marked ended and the end text is shown.
		if (isFillScreenItem()) {
			mFooterView.setVisibility(View.VISIBLE);
			mIsFetchMoreing = true;
			mFooterTextView.setText("正在刷新数据中....");
			ivXiaobo.setImageResource(R.drawable.common_img_borefreshloading);
			ivXiaobo.clearAnimation();
			ivXiaobo.startAnimation(rotateAnim);
			mOnPullDownListener.onMore();
			return true;
		} else {
			mIsEnd = true;
			setFooterTextView();
			return false;
		}
	}

	public void removeFooter() {
		mListView.removeFooterView(mFooterView);
	}

	/**
	 * Stores the raw down position that onMotionMove measures against; returning false lets the
	 * list keep handling the down event.
	 */
	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	public boolean onMotionMove(MotionEvent ev, int delta) {
		if (mIsPullUpDone) {
			return true;
		}

		// Returning true makes the list consume the move without scrolling, so during the first 50
		// pixels of a drag, e.g. a 30 pixel move, the list stays still and runs no bottom check;
		// from 50 pixels on, the list handles the move.
		if ((int) (Math.abs(ev.getRawY() - mMotionDownLastY)) >= START_PULL_DEVIATION) {
			return false;
		}
		return true;
	}

	public boolean onMotionUp(MotionEvent ev) {
		// The list sets this static flag when released past the pull threshold, before calling
		// onMotionUp; clearing it here makes each such release trigger one refresh, and the
		// refresh also clears the end state.
		if (OvulationScrollOverListView.canRefleash) {
			OvulationScrollOverListView.canRefleash = false;
			mIsEnd = false;
			mOnPullDownListener.onRefresh();
		}
		return false;
	}

	//************** 对外方法 *************//
	public void setHideHeader() {
		// Only stops the list from tracking new pull-down drags; a header already showing keeps
		// its current state.
		mListView.showRefresh = false;
	}

	public void setShowHeader() {
		mListView.showRefresh = true;
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		// The bottomItemCount argument is not used when disabling; this only updates the footer
		// text and turns off pull-up loading.
		enableFetchMore(false, 1);
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		enableFetchMore(true, 1);
	}

	public void setEnding(boolean isEnd) {
		mIsEnd = isEnd;
	}

	public void setFooterTextView() {
		mFooterTextView.setText(mIsEnd ? "加载完成" : "上拉可以刷新");
	}

	public void setAutoLoadAtButtom(boolean isAutoLoadAtBottom) {
		enableFetchMore(true, 1);
		mListView.setAutoLoadAtButtom(isAutoLoadAtBottom);
	}

	//************** 数据交互的接口 *************//
	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}


}
