package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开/收起的面板（如发帖选图的九宫格），初始为收起状态；
 * 状态变化时通知OnPanelListener
 */
public class Ovulation_Panel extends LinearLayout {
    private static final long ANIM_DURATION = 200L;
    private boolean isOpen = false;
    private OnPanelListener panelListener;

    public Ovulation_Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnPanelListener(OnPanelListener onPanelListener) {
        panelListener = onPanelListener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * @param open    true展开，false收起
     * @param animate 是否带淡入淡出动画
     */
    public void setOpen(boolean open, boolean animate) {
        if (isOpen == open) {
            return;
        }
        isOpen = open;
        animate().cancel();
        if (open) {
            setVisibility(VISIBLE);
            if (animate) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(ANIM_DURATION);
            } else {
                setAlpha(1f);
            }
            if (panelListener != null) {
                panelListener.onPanelOpened(this);
            }
        } else {
            if (animate) {
                animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOpen) {
                            setVisibility(GONE);
                        }
                    }
                });
            } else {
                setVisibility(GONE);
            }
            if (panelListener != null) {
                panelListener.onPanelClosed(this);
            }
        }
    }

    public interface OnPanelListener {
        void onPanelClosed(Ovulation_Panel panel);

        void onPanelOpened(Ovulation_Panel panel);
    }
}
