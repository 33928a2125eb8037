/*
 * Binds four clickable views of the login screen to LoginMainActivity methods, each through a
 * debouncing click listener, in addition to the bindings made by the base class. The constructor
 * finds each view by id, failing when one is absent, and keeps a reference so unbind can detach
 * its listener later. unbind may run once only, since it clears target and throws on a second
 * call.
 */
package com.evnotra.freezing.ui.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;

public class LoginMainActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {

  private LoginMainActivity target;

  private View wechatButton;

  private View evnotraButton;

  private View mobileButton;

  private View agreementButton;

  @UiThread
  public LoginMainActivity_ViewBinding(LoginMainActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description names the bound method and appears in the error thrown when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_login_wechat, "method 'wechatLogin'");
    wechatButton = view;
    // The debouncing listener keeps a rapid double tap from calling the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wechatLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_evnotra, "method 'evnotraLogin'");
    evnotraButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.evnotraLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mobile, "method 'tvMobileClicked'");
    mobileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvMobileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_agreement, "method 'onAgreementClick'");
    agreementButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first is what makes a second call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    wechatButton.setOnClickListener(null);
    wechatButton = null;
    evnotraButton.setOnClickListener(null);
    evnotraButton = null;
    mobileButton.setOnClickListener(null);
    mobileButton = null;
    agreementButton.setOnClickListener(null);
    agreementButton = null;

    // The base class releases its own bindings after this class's listeners are detached.
    super.unbind();
  }
}
