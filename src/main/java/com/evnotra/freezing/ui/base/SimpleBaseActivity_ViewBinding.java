/*
 * Wires the back button of a SimpleBaseActivity to its onBackClick and undoes that wiring on
 * unbind. The constructor finds the button in the given view, and unbind clears both the listener
 * and the target so the activity is not kept from the view.
 */
package com.evnotra.freezing.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evnotra.freezing.R;

/**
 * SimpleBaseActivity 的视图绑定
 */
public class SimpleBaseActivity_ViewBinding implements Unbinder {
    private SimpleBaseActivity target;

    private View btnBackView;

    @UiThread public SimpleBaseActivity_ViewBinding(SimpleBaseActivity target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.btn_back);
        // The button is optional, so a missing btn_back leaves nothing to wire or clear.
        if (view != null) {
            btnBackView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View v) {
                    target.onBackClick();
                }
            });
        }
    }

    @CallSuper @Override public void unbind() {
        SimpleBaseActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        if (btnBackView != null) {
            btnBackView.setOnClickListener(null);
            btnBackView = null;
        }
    }
}
