/*
 * Screen for writing a reply to a thread, optionally quoting one post and attaching images. The
 * thread id, quoted post id, quote text, a pre-filled body and a back-button style flag arrive as
 * intent extras in onCreate. Submitting checks the text and opens a verification dialog, then
 * stores the returned token and geetest values and uploads any selected images. Only after that is
 * the reply sent, with the attachment ids appended to the body. The screen always finishes with
 * RESULT_OK and reports success in a boolean extra.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.BBSImageUploadHelper;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.TextSpanUtils;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.ImageSelectView;
import com.evnotra.freezing.widget.LoadingDialog;
import com.evnotra.freezing.widget.dialog.ValidateFragmentDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CommunityPostReplyActivity extends SimpleBaseActivity implements
		View.OnClickListener, BBSImageUploadHelper.OnUploadListener {
	@BindView(R.id.post_reply_quote_tv) TextView mQuoteTextView;
	@BindView(R.id.post_reply_child_ll_head) LinearLayout mReplyChildHead;
	@BindView(R.id.ll_top) LinearLayout llTop;
	@BindView(R.id.img_select) ImageSelectView img_select;
	@BindView(R.id.post_reply_content_edt) EditText mContentEdt;
	@BindView(R.id.rl_middle) RelativeLayout rlMiddle;
	@BindView(R.id.btn_title_right) Button btnRight;

	private LoadingDialog progressDialog = null;
	private BBSImageUploadHelper uploadHelper = null;

	private int threadId;
	/**
	 * Zero means a plain reply; a positive value is sent to the server as pid.
	 */
	private int replyPid; // 回复的pid
	private String quoteText = null;
	/**
	 * These come from the verification dialog. postReply copies them into the request and then
	 * blanks them, so each verification serves a single request.
	 */
	private String token = null;
	private String geetestChallenge;
	private String geetestValidate;
	private String geetestSeccode;
	private boolean noReply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threadId = getIntent().getIntExtra("extra_data_2", 0);
		replyPid = getIntent().getIntExtra("extra_data_3", 0);
		quoteText = getIntent().getStringExtra("extra_data");
		noReply = getIntent().getBooleanExtra("extra_data_4", false);

		initViews();
		initData();
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.a_post_reply;
	}

	public void initViews() {
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundDrawable(null);
		btnRight.setText("提交");

		View customView = View.inflate(this, R.layout.postreply_image_select_head, null);
		img_select.setCustomView(customView);
		// One dialog instance is shared by the image upload step and the HTTP request.
		progressDialog = DialogUtil.createLoadingDialog(this, null);
		uploadHelper = new BBSImageUploadHelper();

		View btnBack = ViewUtil.findViewAndSetClick(this, R.id.btn_back, this);
		// This only changes the back button's look; its behavior stays the same.
		if(noReply){
			btnBack.setBackgroundResource(R.drawable.community_btn_unreply);
		}
		mQuoteTextView.setText(TextUtils.isEmpty(quoteText) ? "" : quoteText);
		// 投票后回复：详情页传来所选选项，预填到回复内容中
		mContentEdt.setText(getIntent().getStringExtra("extra_data_5"));
		// Places the cursor after any pre-filled text.
		mContentEdt.setSelection(mContentEdt.length());
		mContentEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				img_select.hidePanel();
				// Returning false leaves the touch to the EditText, so it still gains focus and
				// places the cursor after the image panel is hidden.
				return false;
			}
		});

		// A zero pid gives a plain reply with no quote header; any other value shows the quoted
		// block.
		if(replyPid == 0){
			setTopBarTitle("回复");
			mReplyChildHead.setVisibility(View.GONE);
		} else{
			setTopBarTitle("引用回复");
			mReplyChildHead.setVisibility(View.VISIBLE);
		}
	}

	private void initData() { }

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithResult(false);
			break;
		case R.id.btn_title_right:
			// Empty content is rejected before the length check. Both checks use the trimmed text,
			// and the weighted length must reach at least 10.
			if (TextUtils.isEmpty(mContentEdt.getText().toString().trim())) {
				ToastUtils.showToast(R.string.post_null_content);
				return;
			}
			if (TextSpanUtils.getChineseWeightedLength(mContentEdt.getText().toString().trim()) < 10) {
				ToastUtils.showToast(R.string.post_reply_too_short);
				return;
			}
			// Nothing is sent here; the flow continues only from the dialog's success callback.
			showValidateDialog();
			break;
		}
	}

	private void showValidateDialog() {
		ValidateFragmentDialog.showValidateDailog(this, "forum_post_reply", new ValidateFragmentDialog.OnValidaSuccessListener() {
			@Override
			public void onValidateSuccess(String token, String geetest_challenge, String geetest_validate, String geetest_seccode) {
				CommunityPostReplyActivity.this.token = token;
				CommunityPostReplyActivity.this.geetestChallenge = geetest_challenge;
				CommunityPostReplyActivity.this.geetestValidate = geetest_validate;
				CommunityPostReplyActivity.this.geetestSeccode = geetest_seccode;
				uploadImagesThenPost();
			}

		});
	}

	private void uploadImagesThenPost() {
		List<String> ids = img_select.getThumbIds();
		// Without selected images, the reply goes out directly with no attachment string.
		if(ids == null || ids.size() == 0){
			postReply(null);
		} else {
			DialogUtil.showDialog(progressDialog);
			// Results come back through uploadSuccess or uploadFailure on this activity.
			uploadHelper.upload(ids, this);
		}
	}

	@Override public void uploadSuccess(final String attachmentAids) {
		// Dismissed before postReply, which hands the same dialog to HttpRequester again.
		DialogUtil.dismissDialog(progressDialog);
		postReply(attachmentAids);
	}

	@Override public void uploadFailure() {
		// The UI work is posted through runOnUiThread. After a failed upload nothing is sent, so
		// the user has to submit again.
		CommunityPostReplyActivity.this.runOnUiThread(new Runnable() {
			@Override public void run() {
				img_select.updateLimitData();
				DialogUtil.dismissDialog(progressDialog);
			}
		});
	}


	private void postReply(final String attachmentAids) {
		new HttpRequester(progressDialog).execute(this, new DefaultStringCallback() {

			@Override public String requestHttp() {
				final ArrayMap<String, String> map = new ArrayMap<>(8);
				map.put("tid", String.valueOf(threadId));
				// Attachment ids are appended directly to the trimmed text, so the server receives
				// them as part of the body.
				map.put("content", TextUtils.isEmpty(attachmentAids) ? mContentEdt.getText().toString().trim() : mContentEdt.getText().toString().trim() + attachmentAids);
				if(!TextUtils.isEmpty(token)){
					map.put("token", token);
				}
				if (replyPid > 0)
					map.put("pid", String.valueOf(replyPid));
				if (token != null && token.length() > 0) {
					map.put("token", token);
				}
				if (!TextUtils.isEmpty(geetestChallenge)) {
					map.put("geetest_challenge", geetestChallenge);
				}
				if (!TextUtils.isEmpty(geetestValidate)) {
					map.put("geetest_validate", geetestValidate);
				}
				if (!TextUtils.isEmpty(geetestSeccode)) {
					map.put("geetest_seccode", geetestSeccode);
				}
				// Blanked after being copied into the map, so the next submit only sends values
				// from a fresh verification.
				token = "";
				geetestChallenge = "";
				geetestValidate = "";
				geetestSeccode = "";
				map.put("type", "1");
				return HttpHelper.createClient(CommunityPostReplyActivity.this).doPut(ApiUrls.postReplyUrl, map);
			}

			@Override public void onSuccess(String jsonStr) {
				ToastUtils.showToast("已回复至最后一楼");
				mContentEdt.setText("");
				img_select.clearThumbIds();
				KeyboardUtil.hideKeyboard(mContentEdt, CommunityPostReplyActivity.this);
				finishWithResult(true);
			}

			@Override public boolean onError(int res, String msg) {
				// Refreshes the image selector's limits so the user can adjust the images and
				// submit again.
				img_select.updateLimitData();
				return false;
			}
		});

	}

	/**
	 * Hides the keyboard before finishing. The result code is RESULT_OK in both cases, so callers
	 * read extra_boolean to tell success from cancel.
	 */
	private void finishWithResult(boolean isSuccess){
		KeyboardUtil.hideKeyboard(mContentEdt, CommunityPostReplyActivity.this);
		Intent data = new Intent();
		data.putExtra("extra_boolean", isSuccess);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override protected void onPause() {
		List<String> ids = img_select.getThumbIds();
		if (TextUtils.isEmpty(mContentEdt.getText().toString().trim()) &&(ids == null || ids.size() == 0)) {
			if (noReply) {
			} else {
			}
		}
		super.onPause();
		// Umeng session tracking, paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}


	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 112 is forwarded to the image selector only with result code 100, while 3021 and
		// 3023 are forwarded whatever the result.
		switch (requestCode){
			case 112:
				if(resultCode == 100){
					img_select.onActivityResult(requestCode,resultCode,data);
				}
				break;
			case 3021:
			case 3023:
				img_select.onActivityResult(requestCode, resultCode, data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override public void onBackPressed() {
		// The system back key behaves like the on-screen back button: it finishes with a false
		// result.
		finishWithResult(false);
	}

	@Override protected void onResume() {
		super.onResume();
		// Refreshes the image selector each time the screen returns to the foreground, such as
		// after picking images.
		img_select.reflashUI();
		MobclickAgent.onResume(this);
	}

}
