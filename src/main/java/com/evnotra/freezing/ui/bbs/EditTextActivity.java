/*
 * Lets the user edit one piece of text passed in under "extra_data" and hands the trimmed text
 * back to the caller as the activity result. onCreate fills the field and an optional title from
 * the launching Intent, then posts a delayed message that the handler turns into a soft-keyboard
 * toggle. The save button and the "yes" answer in the back dialog both go through saveAndFinish,
 * the only place that sets RESULT_OK; the other exits finish without calling setResult.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class EditTextActivity extends SimpleBaseActivity implements View.OnClickListener {

	private Button rightButton = null;

	private EditText editText = null;

	/**
	 * Bound to the thread that builds the activity; message code 10 is the only one acted on, and
	 * onCreate posts it 500 ms after setup. toggleSoftInput shows the keyboard if it is hidden and
	 * hides it if it is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			super.handleMessage(msg);
		}
	};

	// =====================================系统方法==============================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarTitle("填写信息");
		rightButton = (Button) ViewUtil.findView(this, R.id.btn_title_right);
		editText = (EditText) ViewUtil.findView(this, R.id.edit_edit_text);

		if (getIntent() != null) {
			// getStringExtra returns null when the key is absent, and setText(null) then leaves
			// the field empty.
			editText.setText(getIntent().getStringExtra("extra_data"));

			if (getIntent().hasExtra("title")) {
				// The title is read as a CharSequence and cast to String, so the caller has to put
				// it in as a String.
				setTopBarTitle((String) getIntent().getCharSequenceExtra(
						"title"));

			}
		}
		rightButton.setText("保存");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		ViewUtil.findViewAndSetClick(this, R.id.btn_back, this);

		// 实现弹出软键盘
		handler.sendMessageDelayed(handler.obtainMessage(10), 500);
	}

	private void saveAndFinish() {
		Intent intent = new Intent();
		// Leading and trailing whitespace is dropped, so a field of only spaces comes back as an
		// empty string.
		intent.putExtra("extra_data", editText.getText().toString()
				.trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	// =====================================自定义方法============================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The check uses the untrimmed text, so a field holding only spaces still prompts, and
			// choosing "yes" then returns an empty string.
			if (editText.getText().toString().length() > 0) {
				new AlertDialog.Builder(this)
						.setMessage("是否保存")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										saveAndFinish();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create().show();
			} else {
				finish();
			}
			break;
		case R.id.btn_title_right:
			saveAndFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_edit;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume below so Umeng analytics can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
