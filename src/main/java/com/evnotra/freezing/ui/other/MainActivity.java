/*
 * Main screen with two tabs in a RadioGroup. Checking a tab hides the current fragment and shows
 * that tab's fragment, adding it on first use under a tag equal to the radio button id. Fragments
 * are cached in a SparseArray and, after recreation, recovered from the fragment manager by that
 * tag. Back goes first to a WebViewFragment tab; otherwise it needs two presses within one second
 * to leave.
 */
package com.evnotra.freezing.ui.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.ui.bbs.BBSMainFragment;
import com.evnotra.freezing.ui.more.MoreFragment;
import com.evnotra.freezing.ui.webview.WebViewFragment;
import com.evnotra.freezing.util.AnalyticsHelper;
import com.evnotra.freezing.util.ToastUtils;

public class MainActivity extends SimpleBaseActivity implements RadioGroup.OnCheckedChangeListener {

	@BindView(R.id.rb_bbs)
	RadioButton rbBbs;
	@BindView(R.id.rb_more)
	RadioButton rbMore;
	@BindView(R.id.rg_tab)
	RadioGroup rgTab;
	@BindView(R.id.rl_fragment_content)
	RelativeLayout rlFragmentContent;

	private SparseArray<Fragment> fragments=new SparseArray<Fragment>();
	private Fragment currentFragment;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEvent();
	}
	
	private void initEvent() {
		rgTab.setOnCheckedChangeListener(this);
		// Clicking rb_bbs fires onCheckedChanged, which shows that tab's fragment when the screen
		// opens.
		rbBbs.performClick();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		if(null != currentFragment) {
			// onPause is called directly because hiding a fragment does not move it through its
			// lifecycle.
			currentFragment.onPause();
			ft.hide(currentFragment);
		}
		addUmengEvent(checkedId);
		Fragment targetFragment = getTargetFragment(checkedId);
		if(!targetFragment.isAdded()){
			// The tag is the checked id as text, the same tag getTargetFragment searches by.
			ft.add(R.id.rl_fragment_content, targetFragment, String.valueOf(checkedId));
		}
		ft.show(targetFragment);
		ft.commit();
		currentFragment = targetFragment;
	}

	private void addUmengEvent(int checkedId) {
		AnalyticsHelper.onEventMainActivityTab(((RadioButton)findViewById(checkedId)).getText().toString());
	}

	private Fragment getTargetFragment(int checkedId) {
		// After a recreation the fragment manager holds the restored tab under its tag.
		Fragment targetFragment = fragments.get(checkedId, getSupportFragmentManager().findFragmentByTag(String.valueOf(checkedId)));

		if(null==targetFragment) {
			switch (checkedId) {
			case R.id.rb_bbs:
				targetFragment=new BBSMainFragment();
				break;
			case R.id.rb_more:
				targetFragment= MoreFragment.newInstance ();
				break;
			}

			// Only newly created fragments are cached here; a fragment found by tag is returned
			// without caching.
			fragments.put(checkedId, targetFragment);
		}
		
		return targetFragment;
	}

	@Override
	public void onBackPressed() {
		if(!isHandledInFragment()) doubleClickExit();
	}

	private boolean isHandledInFragment() {
		return currentFragment instanceof WebViewFragment &&
				((WebViewFragment) currentFragment).onBackPressed();
	}

	private int seriesBackPressCount=0;
	private long lastBackPressTime=0;
	
	/**
	 * 连续两击退出
	 */
	private void doubleClickExit() {
		// Example: presses at 0 ms and 600 ms give 600 < 1000, the count becomes 1, and the screen
		// exits. A press after 1500 ms shows the toast and resets the count. The first press ever
		// is measured from 0, so it always shows the toast.
		long time = System.currentTimeMillis() - lastBackPressTime;
		lastBackPressTime = System.currentTimeMillis();
		if (time < 1000) {
			seriesBackPressCount++;
		} else {
			ToastUtils.showToast("再按一次退出试管婴儿");
			seriesBackPressCount = 0;
		}
		if (seriesBackPressCount >= 1)
			super.onBackPressed();
	}
	
}
