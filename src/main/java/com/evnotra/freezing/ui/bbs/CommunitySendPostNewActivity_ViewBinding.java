/*
 * Binds the post-compose screen's views into the activity's fields after the base binding has run:
 * the title bar parts, the title and body edit texts with their counters, the image selector and
 * the sendpostPickColorMain layout. unbind clears the same thirteen fields and then calls the base
 * class's unbind, so each field set here is nulled once.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;
import com.evnotra.freezing.widget.ImageSelectView;

public class CommunitySendPostNewActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {
  private CommunitySendPostNewActivity target;

  @UiThread
  public CommunitySendPostNewActivity_ViewBinding(CommunitySendPostNewActivity target, View source) {
    // The base constructor runs first, so its fields are bound before these.
    super(target, source);

    this.target = target;

    // Views typed as plain View use the untyped lookup; the others also check the view's class,
    // and every lookup throws if the id is absent from source.
    target.rlTitleView = Utils.findRequiredView(source, R.id.rl_title_view, "field 'rlTitleView'");
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_title_right, "field 'btnRight'", Button.class);
    target.rlTitleReal = Utils.findRequiredViewAsType(source, R.id.rl_title_real, "field 'rlTitleReal'", RelativeLayout.class);
    target.viewLineBottom = Utils.findRequiredView(source, R.id.view_line_bottom, "field 'viewLineBottom'");
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", LinearLayout.class);
    target.etPostTitle = Utils.findRequiredViewAsType(source, R.id.send_post_et_post_title, "field 'etPostTitle'", EditText.class);
    target.tvCommonPostCount = Utils.findRequiredViewAsType(source, R.id.tv_post_title_count, "field 'tvCommonPostCount'", TextView.class);
    target.send_post_et_post_content = Utils.findRequiredViewAsType(source, R.id.send_post_et_post_content, "field 'send_post_et_post_content'", EditText.class);
    target.tv_post_content_reminder = Utils.findRequiredViewAsType(source, R.id.tv_post_content_reminder, "field 'tv_post_content_reminder'", TextView.class);
    // img_select must be an ImageSelectView in the layout, since the activity calls its panel and
    // image methods.
    target.img_select = Utils.findRequiredViewAsType(source, R.id.img_select, "field 'img_select'", ImageSelectView.class);
    target.sendpostPickColorMain = Utils.findRequiredViewAsType(source, R.id.sendpost_pickColor_main, "field 'sendpostPickColorMain'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CommunitySendPostNewActivity target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTitleView = null;
    target.btnBack = null;
    target.tvTitle = null;
    target.btnRight = null;
    target.rlTitleReal = null;
    target.viewLineBottom = null;
    target.llTitle = null;
    target.etPostTitle = null;
    target.tvCommonPostCount = null;
    target.send_post_et_post_content = null;
    target.tv_post_content_reminder = null;
    target.img_select = null;
    target.sendpostPickColorMain = null;

    // The base unbind runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
