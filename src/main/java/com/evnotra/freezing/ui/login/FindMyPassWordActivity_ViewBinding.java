/*
 * Binds the three view fields of FindMyPassWordActivity from the layout. It wires the
 * forgot-username label to showTips and the submit button to onSubmit through debouncing click
 * listeners. unbind undoes this only once: it nulls the fields, detaches both listeners and then
 * hands over to the parent binding.
 */
package com.evnotra.freezing.ui.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity_ViewBinding;

public class FindMyPassWordActivity_ViewBinding extends SimpleBaseActivity_ViewBinding {

    private FindMyPassWordActivity target;
    /**
     * Views held only so that unbind can remove their listeners.
     */
    private View forgetUsernameView;
    private View submitView;

    @UiThread
    public FindMyPassWordActivity_ViewBinding(final FindMyPassWordActivity target, View source) {
        super(target, source);
        this.target = target;
        target.tvUnameEmail = Utils.findRequiredViewAsType(source, R.id.tv_uname_email, "field 'tvUnameEmail'", TextView.class);
        // The same view is cast into tvForgetUsername and also given the showTips listener; if the
        // id is missing, the lookup throws with this description.
        View forgetUsernameView = Utils.findRequiredView(source, R.id.tv_forget_username, "field 'tvForgetUsername' and method 'showTips'");
        target.tvForgetUsername = Utils.castView(forgetUsernameView, R.id.tv_forget_username, "field " +
                "'tvForgetUsername'", TextView.class);
        this.forgetUsernameView = forgetUsernameView;
        // Debouncing drops further clicks until the current one has been handled.
        forgetUsernameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showTips(v);
            }
        });
        target.etUser = Utils.findRequiredViewAsType(source, R.id.etUser, "field 'etUser'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        FindMyPassWordActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvUnameEmail = null;
        target.tvForgetUsername = null;
        target.etUser = null;

        forgetUsernameView.setOnClickListener(null);
        forgetUsernameView = null;
        submitView.setOnClickListener(null);
        submitView = null;

        super.unbind();
    }

}
