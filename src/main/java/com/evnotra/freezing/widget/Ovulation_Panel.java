/*
 * A LinearLayout that starts hidden and is shown or hidden as a panel. An optional OnPanelListener
 * is told each time the open state actually changes. isOpen follows visibility only through
 * setOpen, so visibility should be changed through that method to keep the two in step.
 */
package com.evnotra.freezing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开/收起的面板（如发帖选图的九宫格），初始为收起状态；
 * 状态变化时通知OnPanelListener
 */
public class Ovulation_Panel extends LinearLayout {
    private boolean isOpen = false;
    private OnPanelListener panelListener;

    public Ovulation_Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden to match isOpen = false.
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
     * @param animate 未用，调用方都不带动画
     */
    public void setOpen(boolean open, boolean animate) {
        // A repeat call with the current state returns early, so listeners fire exactly once per
        // real change.
        if (isOpen == open) {
            return;
        }
        isOpen = open;
        // Visibility is switched before the callback, so listeners already see the new state.
        setVisibility(open ? VISIBLE : GONE);
        if (panelListener != null) {
            if (open) {
                panelListener.onPanelOpened(this);
            } else {
                panelListener.onPanelClosed(this);
            }
        }
    }

    public interface OnPanelListener {
        void onPanelClosed(Ovulation_Panel panel);

        void onPanelOpened(Ovulation_Panel panel);
    }
}
