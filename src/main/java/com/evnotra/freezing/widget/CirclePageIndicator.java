/*
 * Draws one dot per real page under a looping ViewPager and highlights the current one.
 * setViewPagerAndRealCount registers the indicator as the pager's page listener, and
 * onPageSelected folds the pager position into 0..realCount-1 before redrawing. Every callback is
 * then passed on to the listener given to setOnPageChangeListener, so callers register there
 * rather than on the pager. onMeasure sizes the view to one dot's height, and onDraw lays the dots
 * out centred or right-aligned, with the custom icon replacing the dot at customViewPos.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.evnotra.freezing.R;

/**
 * 轮播图的圆点指示器。ViewPager是无限循环的，当前点 = 页码 % 实际数量；
 * 插入的自定义页（setCustomViewPos）画成图标而不是圆点
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int realCount = 0;
    private int currentPage = 0;
    private float radius;
    private boolean mRight = false; //圆点靠右显示
    private int customViewPos = -1; //自定义页的位置，-1表示没有
    private Bitmap customIcon;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3dp, whereas setRadius takes raw pixels.
        radius = 3 * getResources().getDisplayMetrics().density;
        paintNormal.setColor(0x88FFFFFF);
        paintSelected.setColor(0xFFFF6F91);
    }

    public int getRealCount() {
        return realCount;
    }

    public void setmRight(boolean right) {
        this.mRight = right;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setCustomViewPos(int pos) {
        this.customViewPos = pos;
        if (customIcon == null) {
            // The icon is decoded only on the first call and then kept; later calls only move its
            // position.
            customIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bbt_icon_itcrcm);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定ViewPager，realCount是不计重复的页数（圆点个数）
     */
    public void setViewPagerAndRealCount(ViewPager vp, int realCount) {
        if (viewPager != null) {
            // Unhook from the previous pager so it stops sending page events here.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        this.realCount = realCount;
        viewPager.addOnPageChangeListener(this);
        // The guard avoids % 0, which would throw; with 4 real pages, a pager on page 9 starts on
        // dot 1.
        currentPage = realCount > 0 ? viewPager.getCurrentItem() % realCount : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus vertical padding, while the width follows the parent's
        // spec.
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages nothing is drawn, which also keeps the % realCount below from dividing by
        // zero.
        if (realCount <= 0) {
            return;
        }
        float gap = radius * 3;
        // Dot centres are 3 radii apart. With radius 6 and 4 dots, gap is 18 and the row spans
        // 18*3 + 12 = 66px.
        float total = gap * (realCount - 1) + radius * 2;
        float startX;
        if (mRight) {
            startX = getWidth() - getPaddingRight() - total + radius;
        } else {
            // Centred case with width 200: startX = (200 - 66)/2 + 6 = 73, giving centres 73, 91,
            // 109 and 127. The right-aligned branch gives 140 instead, so the last dot ends at the
            // right padding edge.
            startX = (getWidth() - total) / 2 + radius;
        }
        float cy = getHeight() / 2f;
        for (int i = 0; i < realCount; i++) {
            float cx = startX + gap * i;
            // A customViewPos of -1 never matches, since -1 % realCount is -1 in Java. The icon
            // fills the dot's square, and the chosen paint's alpha applies to the bitmap.
            if (i == customViewPos % realCount && customIcon != null) {
                canvas.drawBitmap(customIcon, null, new RectF(cx - radius, cy - radius, cx + radius, cy + radius),
                        i == currentPage ? paintSelected : paintNormal);
            } else {
                canvas.drawCircle(cx, cy, radius, i == currentPage ? paintSelected : paintNormal);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (realCount > 0) {
            // Map the looping position to a dot; for example, position 9 with 4 pages selects dot
            // 1. This is skipped when realCount is 0.
            currentPage = position % realCount;
            invalidate();
        }
        if (listener != null) {
            // The raw pager position is forwarded, not the folded dot index.
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
