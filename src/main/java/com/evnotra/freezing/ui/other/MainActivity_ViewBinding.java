/*
 * Extends the base activity binding to connect MainActivity's two tab buttons, tab group and
 * fragment container to views found by id. unbind clears them before the base unbind runs.
 */
package com.evnotra.freezing.ui.other;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;

public class MainActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The base binding runs first, so its fields are bound before this class's fields.
    super(target, source);

    this.target = target;

    target.rbBbs = Utils.findRequiredViewAsType(source, R.id.rb_bbs, "field 'rbBbs'", RadioButton.class);
    target.rbMore = Utils.findRequiredViewAsType(source, R.id.rb_more, "field 'rbMore'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
    target.rlFragmentContent = Utils.findRequiredViewAsType(source, R.id.rl_fragment_content, "field 'rlFragmentContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is set to null on the first unbind, so a second unbind throws here before reaching
    // super.unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbBbs = null;
    target.rbMore = null;
    target.rgTab = null;
    target.rlFragmentContent = null;

    super.unbind();
  }
}
