/*
 * Keeps a pager inside a vertical list usable: on touch down it stops the parent from
 * intercepting, and it lifts that block once the finger moves more vertically than horizontally,
 * or when the gesture ends.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在ListView里的ViewPager：横向滑动时不让外层列表抢走触摸事件，竖向滑动仍交给列表
 */
public class ViewPagerWihtListView extends ViewPager {
    private float downX;
    private float downY;

    public ViewPagerWihtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Set on every down, so the list cannot take the gesture before its direction is
                // known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 竖向位移大于横向位移时，交还给外层列表滚动
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The pager still receives every event for its own paging.
        return super.dispatchTouchEvent(ev);
    }
}
