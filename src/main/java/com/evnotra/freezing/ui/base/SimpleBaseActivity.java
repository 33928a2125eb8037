/*
 * Base activity that sets the layout a subclass names, colors the status bar, binds views and
 * hides the action bar, in that order, inside onCreate. It also gives subclasses a title setter
 * and a back button that closes the activity, both of which do nothing if the layout lacks the
 * view.
 */
package com.evnotra.freezing.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.lib.utilandview.util.StatusBarUtil;

public abstract class SimpleBaseActivity extends AppCompatActivity {

    /**
     * Static, so every activity shares the one PreferenceManager instance.
     */
    public static PreferenceManager spfUtil = PreferenceManager.getInstance();

    protected EfApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks up views such as
        // btn_back in it.
        setContentView(getLayoutResouce());
        setStatusBar();
        ButterKnife.bind(this);
        application = EfApplication.getInstance();
        hideActionBar();
    }

    private void hideActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    /**
     * 子类设置获取到的title
     */
    public void setTopBarTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_title);
        // Layouts without tv_title are allowed; the call then does nothing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 子类设置获取到的title
     *
     * @param id 标题资源文件的id
     */
    public void setTopBarTitle(int id) {
        setTopBarTitle(getString(id));
    }

    /**
     * Marked optional so the binding accepts layouts with no btn_back.
     */
    @OnClick(R.id.btn_back) @Optional public void onBackClick() {
        finish();
    }

    /**
     * 用于获取context
     */
    public AppCompatActivity getContext() {
        return this;
    }

    protected abstract int getLayoutResouce();

    /**
     * 设置状态栏颜色,
     * 若有其他的设置可以复写这个方法
     */
    protected void setStatusBar() {
        // Subclasses can override this; it runs right after the content view is set.
        StatusBarUtil.setColor(this, R.color.white, R.color.black, true);
    }
}
