/*
 * Connects MoreFragment's list and ad banner fields to views found by id in the given root view,
 * and clears them again on unbind.
 */
package com.evnotra.freezing.ui.more;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.widget.AutoScrollADDisplayer;

public class MoreFragment_ViewBinding implements Unbinder {
  private MoreFragment target;

  @UiThread
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // text names the field in that error.
    target.adDisplayer = Utils.findRequiredViewAsType(source, R.id.ad_displayer, "field 'adDisplayer'", AutoScrollADDisplayer.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adDisplayer = null;
    target.lv = null;
  }
}
