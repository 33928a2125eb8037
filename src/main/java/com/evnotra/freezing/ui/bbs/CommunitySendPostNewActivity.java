/*
 * Composes a new forum post: the user types a title and body and picks images, and the send button
 * packs these with the forum id, forum name and flags from the launching intent into a Bundle for
 * the next screen, which chooses the board or post type and publishes. onCreate sets up the title
 * bar and length counters, reads the intent extras, preloads any images passed in, and registers a
 * receiver so the page closes when that later screen reports success. Focusing or tapping either
 * text field hides the image panel, and onActivityResult forwards image-picking results to the
 * image view.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.CloseActivityBrodcast;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.TextLimitWatcher;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.widget.ImageSelectView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommunitySendPostNewActivity extends SimpleBaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * 发贴板块id
	 */
	private int forumId;
	/**
	 * forumName is passed on only when non-empty, and a forumId of 0 means no board has been
	 * chosen yet.
	 */
	private String forumName;
	private boolean extraFlag;

	/**
	 * Forwarded unchanged to the next screen under "activity", and becomes null if the intent
	 * lacks that extra.
	 */
	private String activityName = "";
	private CloseActivityBrodcast closeReceiver;

	@BindView(R.id.btn_back) ImageButton btnBack;
	@BindView(R.id.tv_title) TextView tvTitle;
	@BindView(R.id.btn_title_right) Button btnRight;
	@BindView(R.id.rl_title_view) View rlTitleView;
	@BindView(R.id.rl_title_real) RelativeLayout rlTitleReal;
	@BindView(R.id.view_line_bottom) View viewLineBottom;
	@BindView(R.id.ll_title) LinearLayout llTitle;
	/**** 标题 ****/
	@BindView(R.id.send_post_et_post_title) EditText etPostTitle;
	@BindView(R.id.tv_post_title_count) TextView tvCommonPostCount;

	/**** 主题 ****/
	@BindView(R.id.send_post_et_post_content) EditText send_post_et_post_content;
	@BindView(R.id.tv_post_content_reminder) TextView tv_post_content_reminder;
	@BindView(R.id.img_select) ImageSelectView img_select;

	@BindView(R.id.sendpost_pickColor_main) LinearLayout sendpostPickColorMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		if (getIntent() != null) {
			CommunityPoTheme cpt = (CommunityPoTheme) getIntent()
					.getSerializableExtra("extra_data_2");
			if (cpt != null) {
				forumId = cpt.getFid();
				forumName = cpt.name;
			}
			extraFlag = getIntent().getBooleanExtra("extra_boolean",
					false);
			activityName = getIntent().getStringExtra("activity");
		}
		/**
		 *图片
		 */
		String imgPath = getIntent().getStringExtra("extra_data_3");

		// setListeners replaces the focus listener that initViews set on both text fields with
		// this activity's onFocusChange; both only hide the image panel when focus is gained, so
		// the behaviour is unchanged.
		setListeners();

		// A single image path adds one image and moves focus to the image panel; a list under
		// extra_data_4 is added as well, so both may be present.
		if (!TextUtils.isEmpty(imgPath)) {
			img_select.addImage(imgPath);
			img_select.panelRequestFocus();
		}
		ArrayList<String> imgs = getIntent().getStringArrayListExtra("extra_data_4");
		if (imgs != null && imgs.size() != 0) {
			img_select.addImages(imgs);
		}
		// 选择板块页发表成功后发出关闭广播，本页随之关闭
		registerReceiver(closeReceiver = new CloseActivityBrodcast(this), new IntentFilter("com.evnotra.crazy.CloseActivity"));
	}

	private void initViews() {
		btnRight = (Button) findViewById(R.id.btn_title_right);
		setTopBarTitle("发帖子");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundDrawable(null);
		btnRight.setText("发表");
		btnRight.setOnClickListener(this);

		/**
		 * 标题设置
		 */

		int titleMaxCount = 45;
		// Same limit as titleMaxCount; the label set below shows 45 before any typing.
		TextLimitWatcher titleWatcher = new TextLimitWatcher(tvCommonPostCount,
				titleMaxCount, 7);
		etPostTitle.addTextChangedListener(titleWatcher);
		etPostTitle.setOnFocusChangeListener(focusListener);
		etPostTitle.setOnEditorActionListener((v, actionId, event) -> isEnterKey(v, actionId, event));
		tvCommonPostCount.setText(Html.fromHtml(getResources().getString(
				R.string.post_input_count_limit, String.valueOf(titleMaxCount))));
		// Focus starts in the title, and its focus listener then hides the image panel.
		etPostTitle.requestFocus();

		/**
		 * 主题设置
		 */
		int contentMaxCount = 5000;
		// The body allows 5000 characters, and its counter shows that limit until the watcher
		// updates it.
		TextLimitWatcher contentWatcher = new TextLimitWatcher(
				tv_post_content_reminder, contentMaxCount, 7);
		send_post_et_post_content.addTextChangedListener(contentWatcher);
		send_post_et_post_content.setOnFocusChangeListener(focusListener);
		tv_post_content_reminder.setText(Html.fromHtml(getResources()
				.getString(R.string.post_input_count_limit,
						String.valueOf(contentMaxCount))));

	}

	private View.OnFocusChangeListener focusListener = (view, hasFocus) -> handleFocus(view,hasFocus);
	/**
	 * Returns true for an Enter key press in the title field, consuming it so Enter does nothing
	 * there; IME action buttons pass a null event, fall through to false and keep their default
	 * handling.
	 */
	private static boolean isEnterKey(TextView v, int actionId, KeyEvent event) {
        // IME actions deliver no key event
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return false;
    }

    private void handleFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            hidePanel();
        }
    }

	@Override
	protected int getLayoutResouce() {
		return R.layout.community_sendpost_new_layout;
	}

	public void setListeners() {
		etPostTitle.setOnFocusChangeListener(this);
		etPostTitle.setOnClickListener(this);
		send_post_et_post_content.setOnFocusChangeListener(this);
		send_post_et_post_content.setOnClickListener(this);
	}

	private void hidePanel() {
        img_select.hidePanel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_right:// 校验数据，发帖子
			// Only the title is trimmed, so a title of spaces is rejected while a body of spaces
			// passes the emptiness check.
			String title = etPostTitle.getText().toString().trim();
			String content = send_post_et_post_content.getText().toString();
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请填写完整信息!", Toast.LENGTH_LONG).show();
				break;
			}
			// Copies the image ids into a new ArrayList, the type putStringArrayList needs.
			ArrayList<String> imgs = new ArrayList<>(img_select.getThumbIds());
			// 组装参数
			Bundle bundle = new Bundle();
			bundle.putBoolean("extra_boolean", extraFlag);
			bundle.putString("subject", title);
			bundle.putString("message", content);
			bundle.putStringArrayList("imgs", imgs);
			bundle.putString("activity", activityName);
			// A draftid of 0 is sent for every post made from this screen.
			bundle.putLong("draftid", 0L);
			bundle.putInt("fid", forumId);
			if (!TextUtils.isEmpty(forumName))
				bundle.putString("fname", forumName);
			// 带着这份参数去选择板块（fid为0时）或分类，由选择页发表
			startActivity(new Intent(this, forumId == 0 ? CommunityChooseBoardActivity.class : CommunityChoosePostTypeActivity.class).putExtras(bundle));
			break;
		case R.id.send_post_et_post_title:
			hidePanel();
			break;
		case R.id.send_post_et_post_content:
			hidePanel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Image results go to the image view when the result is OK with request code 3021 or 3023,
		// or when the result code is 100 for any request; the super call runs in every case.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 3021
					|| requestCode == 3023) {
				img_select.onActivityResult(requestCode, resultCode, data);
			}

		} else {
			if (resultCode == 100)
				img_select.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the image view each time the page returns, e.g. after an image picker closes.
		img_select.reflashUI();
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; without it the receiver
		// would stay registered after this activity is destroyed.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 隐藏面板
			if (img_select != null) {
				img_select.hidePanel();
			}
		}
	}

}
