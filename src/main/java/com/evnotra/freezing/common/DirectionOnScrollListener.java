/*
 * Turns AbsListView scroll callbacks into direction changes. Each onScroll compares the first
 * visible item and its top offset with the previous call, and onScrollDirectionChange fires only
 * when the derived direction differs from the last one reported. The first call only records the
 * position.
 */
package com.evnotra.freezing.common;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滑动方向监听：方向改变时回调一次
 * 向上滑(手指上移，内容向下翻)回调{@link #DIRECTION_DOWN}，向下滑回调{@link #DIRECTION_UP}
 */
public abstract class DirectionOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * 回到列表上方，与AnimationUtil的显示模式一致
     */
    public static final int DIRECTION_UP = 1;
    /**
     * 向列表下方浏览，与AnimationUtil的隐藏模式一致
     */
    public static final int DIRECTION_DOWN = 2;

    /**
     * -1 means no position has been recorded yet, so the first onScroll compares nothing.
     */
    private int lastFirstItem = -1;
    private int lastTop = 0;
    /**
     * 列表开始时按钮是显示的，相当于已向上
     */
    private int lastDirection = DIRECTION_UP;

    public abstract void onScrollDirectionChange(int direction);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // An empty list has no child, and its top then counts as 0.
        int top = first == null ? 0 : first.getTop();
        if (lastFirstItem >= 0) {
            int direction = 0;
            // The same first item moving to a smaller top means content moved up. Example: item 3
            // at top -20, then item 3 at top -40, gives DOWN.
            if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
                direction = DIRECTION_DOWN;
            } else if (firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop)) {
                direction = DIRECTION_UP;
            }
            // Equal positions give direction 0, which is ignored. Repeated moves in the same
            // direction report only once.
            if (direction != 0 && direction != lastDirection) {
                lastDirection = direction;
                onScrollDirectionChange(direction);
            }
        }
        lastFirstItem = firstVisibleItem;
        lastTop = top;
    }
}
