/*
 * Binds the report screen's back button, title-bar button and list view into the activity's fields
 * after the base binding runs, and clears them again on unbind. Each lookup throws if the layout
 * lacks the id or the view has the wrong type.
 */
package com.evnotra.freezing.ui.bbs;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;

public class CommunityPostReportActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {
  private CommunityPostReportActivity target;

  @UiThread
  public CommunityPostReportActivity_ViewBinding(CommunityPostReportActivity target, View source) {
    super(target, source);

    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_title_right, "field 'btnRight'", Button.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    CommunityPostReportActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnRight = null;
    target.mListView = null;

    super.unbind();
  }
}
