/*
 * Assigns the four view fields of BBSMainFragment from a root view and clears them again when
 * unbind is called.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.widget.OvulationPullDownView;

public class BBSMainFragment_ViewBinding implements Unbinder {
    private BBSMainFragment target;

    @UiThread
    public BBSMainFragment_ViewBinding(BBSMainFragment target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type; the quoted field name goes
        // into the error raised otherwise.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.mPullDownView = Utils.findRequiredViewAsType(source, R.id.community_list, "field 'mPullDownView'", OvulationPullDownView.class);
        target.communityPost = Utils.findRequiredViewAsType(source, R.id.community_post, "field 'communityPost'", ImageButton.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BBSMainFragment target = this.target;
        // target is nulled first, so a second unbind fails with this exception; clearing the
        // fields drops the fragment's references to the old views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.mPullDownView = null;
        target.communityPost = null;
        target.btnBack = null;
    }
}
