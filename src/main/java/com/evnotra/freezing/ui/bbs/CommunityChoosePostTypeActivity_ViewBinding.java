/*
 * Binds the post-type chooser screen's title bar, tip text and list onto fields of the activity,
 * on top of the bindings its base class makes. The constructor looks up each view by id in the
 * source view and casts it to the field's type; unbind clears the same fields once and then hands
 * over to the base class.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;

public class CommunityChoosePostTypeActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {
  private CommunityChoosePostTypeActivity target;

  @UiThread
  public CommunityChoosePostTypeActivity_ViewBinding(CommunityChoosePostTypeActivity target,
      View source) {
    // The base class binds its own fields first, before this subclass fills in the screen-specific
    // ones.
    super(target, source);

    this.target = target;

    target.rlTitleView = Utils.findRequiredView(source, R.id.rl_title_view, "field 'rlTitleView'");
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnTitleRight = Utils.findRequiredViewAsType(source, R.id.btn_title_right, "field 'btnTitleRight'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.gvType = Utils.findRequiredViewAsType(source, R.id.gvType, "field 'gvType'", ListView.class);
  }

  @Override
  public void unbind() {
    CommunityChoosePostTypeActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTitleView = null;
    target.btnBack = null;
    target.tvTitle = null;
    target.btnTitleRight = null;
    target.rlTitle = null;
    target.tvTips = null;
    target.gvType = null;

    // Runs after this class's fields are cleared, so the base class releases its bindings last.
    super.unbind();
  }
}
