/*
 * Binds the reply activity's views to its fields by id, and clears those fields again on unbind.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;
import com.evnotra.freezing.widget.ImageSelectView;

public class CommunityPostReplyActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {
  private CommunityPostReplyActivity target;

  @UiThread
  public CommunityPostReplyActivity_ViewBinding(CommunityPostReplyActivity target, View source) {
    // The base binding runs first and binds the parent class's views before these.
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field, if the view is missing from the layout or is of
    // another type.
    target.mQuoteTextView = Utils.findRequiredViewAsType(source, R.id.post_reply_quote_tv, "field 'mQuoteTextView'", TextView.class);
    target.mReplyChildHead = Utils.findRequiredViewAsType(source, R.id.post_reply_child_ll_head, "field 'mReplyChildHead'", LinearLayout.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.img_select = Utils.findRequiredViewAsType(source, R.id.img_select, "field 'img_select'", ImageSelectView.class);
    target.mContentEdt = Utils.findRequiredViewAsType(source, R.id.post_reply_content_edt, "field 'mContentEdt'", EditText.class);
    target.rlMiddle = Utils.findRequiredViewAsType(source, R.id.rl_middle, "field 'rlMiddle'", RelativeLayout.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_title_right, "field 'btnRight'", Button.class);
  }

  @Override
  public void unbind() {
    CommunityPostReplyActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds its views.
    target.mQuoteTextView = null;
    target.mReplyChildHead = null;
    target.llTop = null;
    target.img_select = null;
    target.mContentEdt = null;
    target.rlMiddle = null;
    target.btnRight = null;

    // The base binding clears its own fields last.
    super.unbind();
  }
}
