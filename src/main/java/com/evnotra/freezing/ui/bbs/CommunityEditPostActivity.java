/*
 * Edits an existing forum post. onCreate reads the thread id, post id, message parts and subject
 * from the intent extras; parseMessages splits the parts into body text, image list, quote line
 * and an editing mode; initViews then shows the layout for that mode. Tapping the right title
 * button reads the fields for the current mode, checks them, and passes them with the selected
 * images to PostSubmitTask, which uploads any images first and then sends a PUT to the reply
 * endpoint. A listener on a transparent view tracks the visible window height and resizes the
 * content area through a Handler.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoPostData;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.BBSImageUploadHelper;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.TextSpanUtils;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.ImageSelectView;
import com.evnotra.freezing.widget.InputMethodImageView;
import com.evnotra.freezing.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑帖子页面
 */
public class CommunityEditPostActivity extends SimpleBaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Stays -1 only until parseMessages runs, which always leaves it at 0, 1 or 2; a quote part
	 * overrides the title mode that a non-empty subject sets.
	 */
	private int mode = -1; // 模式 0 标题加内容模式，1 引用加内容模式，2 纯内容模式
	/**
	 * Text and smilies parts are appended here in list order, giving the editable body.
	 */
	private StringBuffer contentBuffer = new StringBuffer(); // 内容
	/**
	 * Content of each img part, handed to imageSelectView.addImages in initViews.
	 */
	private List<String> imageList = new ArrayList<>(); // 帖子中的图片
	private ImageSelectView imageSelectView;
	/**
	 * 引用模式的Views
	 */
	private ScrollView doubleDeckScroll;
	private EditText doubleDeckContent;
	private TextView doubleDeckTitle;
	/**
	 * 纯内文模式的Views
	 */
	private ScrollView contentScroll;
	/**
	 * 标题+内容Views
	 */
	private EditText titleEdit;
	private EditText contentEdit;
	private LinearLayout titleLayout;

	private int tid, pid;
	private List<PoPostData.PostMessage> postMessages;
	private String quoteText;
	private String subject;
	private String content;

	// =============扩展
	private int baseHeight = 0;
	private int visibleHeight = 0;
	private int contentHeight = 0;
	private int lastContentHeight = 0;
	private int bottomOffset = 0;

	private InputMethodImageView inputMethodImage;

	// 只在第一次测量时记录基准高度
	private boolean firstMeasure = true;
	private boolean keyboardShown = false;

	private LinearLayout pickColorLayout; // 颜色选择布局
	private LinearLayout titleBar; // 标题栏

	private RelativeLayout rlContent; // 内容信息

	private Handler handler;
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// Missing keys fall back to 0 for the thread and post ids.
			tid = getIntent().getExtras().getInt(
					"extra_data", 0);
			pid = getIntent().getExtras().getInt(
					"extra_data_2", 0);
			// 传过来的帖子内容
			postMessages = (List<PoPostData.PostMessage>) getIntent()
					.getExtras()
					.getSerializable("extra_data_3");
			subject = getIntent().getExtras().getString(
					"extra_data_4");
		}

		// Must run before initViews, which switches on mode and fills the fields from
		// contentBuffer, quoteText and imageList; it calls subject.equals, so the subject extra
		// must be present.
		parseMessages(postMessages, subject);
		initViews();

		loadingDialog = DialogUtil.getLoadingDialog(this, null);
	}

	/**
	 * 页面UI
	 */

	public void initViews() {
		setTopBarTitle("编辑");
		Button btnSend = (Button) findViewById(R.id.btn_title_right);
		btnSend.setOnClickListener(this);
		btnSend.setVisibility(View.VISIBLE);
		// Clearing the background leaves the button drawn as plain text.
		btnSend.setBackgroundDrawable(null);
		btnSend.setText("下一步");
		imageSelectView = (ImageSelectView) ViewUtil.findView(this, R.id.img_select);

		doubleDeckScroll = (ScrollView) findViewById(R.id.sl_edit_double_deck);
		doubleDeckTitle = (TextView) findViewById(R.id.et_post_double_deck_title);
		doubleDeckContent = (EditText) findViewById(R.id.et_post_double_deck_content);
		doubleDeckContent.setOnFocusChangeListener(this);
		doubleDeckContent.setOnClickListener(this);

		contentScroll = (ScrollView) findViewById(R.id.sl_content);
		titleEdit = (EditText) findViewById(R.id.et_post_title);
		contentEdit = (EditText) findViewById(R.id.et_post_content);
		titleLayout = (LinearLayout) findViewById(R.id.sl_edit_content_title);
		titleEdit.setOnFocusChangeListener(this);
		titleEdit.setOnClickListener(this);
		titleLayout.setOnFocusChangeListener(this);
		titleLayout.setOnClickListener(this);
		// Mode 0 shows the title and body editors, mode 1 shows a read-only quote line above the
		// body, and mode 2 shows the body editor with the title row hidden.
		switch (mode) {
		case 0: // 标题加内容模式
			doubleDeckScroll.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			// An empty subject or body leaves its field empty, so the field's hint 标题 or 内容
			// shows. onClick reads back whatever is in the field.
			titleEdit.setText(TextUtils.isEmpty(subject) ? "" : subject);
			contentEdit.setText(TextUtils.isEmpty(contentBuffer.toString()) ? ""
					: contentBuffer.toString());
			break;
		case 1: // 引用加内容模式
			doubleDeckScroll.setVisibility(View.VISIBLE);
			contentScroll.setVisibility(View.GONE);
			// Falls back to the bare 引用: label when no quote line was found.
			doubleDeckTitle.setText(TextUtils.isEmpty(quoteText) ? "引用:"
					: quoteText);
			doubleDeckContent
					.setText(TextUtils.isEmpty(contentBuffer.toString()) ? ""
							: contentBuffer.toString());
			break;
		case 2: // 纯内容模式
			doubleDeckScroll.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			contentEdit.setText(TextUtils.isEmpty(contentBuffer.toString()) ? ""
					: contentBuffer.toString());
			break;
		default:
			break;
		}
		imageSelectView.addImages(imageList);
		// =====================扩展软键===================
		inputMethodImage = (InputMethodImageView) findViewById(R.id.transparet);

		pickColorLayout = (LinearLayout) ViewUtil.findView(this,
				R.id.sendpost_pickColor_main);
		titleBar = (LinearLayout) ViewUtil.findView(this, R.id.rl_title);
		rlContent = (RelativeLayout) ViewUtil.findView(this, R.id.rl_content);

		// The listener only records contentHeight and posts message 1; the handler reads the field
		// when the message is handled and gives rlContent that height, anchored below the title
		// bar.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
					lp.addRule(RelativeLayout.BELOW, R.id.rl_title);
					rlContent.setLayoutParams(lp);
				}
				super.handleMessage(msg);
			}
		};

		// The listener is registered only when the window resizes for the keyboard; otherwise
		// rlContent keeps its layout height.
		if (KeyboardUtil.isInputMethodResizeEnabled()) {
			inputMethodImage
					.setOnInputMethodUIChangeListener(new InputMethodImageView.InputMethodUIChangeListener() {

						@Override
						public void onInputMethodUIChange(int newHeight) {
							if (rlContent == null)
								return;
							int rlcontentHeight = rlContent.getHeight();

							Rect r = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(r);
							if (rlContent == null)
								return;

							visibleHeight = 0;
							int titleHeight = titleBar.getHeight();

							int pickColorHeight = pickColorLayout.getHeight();

							// firstMeasure stays true while baseHeight is 0, so a reading taken
							// before layout is retried. Example: r.bottom 1800 with a 120 title
							// bar gives baseHeight 1680; with the keyboard up r.bottom 1000 gives
							// visibleHeight 880, and contentHeight becomes 880.
							if (firstMeasure) {
								baseHeight = r.bottom - titleHeight - 0;
							}
							if (baseHeight != 0) {
								firstMeasure = false;
							}
							visibleHeight = r.bottom - titleHeight;

							// When the keyboard closes and visibleHeight returns to 1680, the
							// difference is 0 and the content area goes back to baseHeight.
							if (visibleHeight - baseHeight == 0) {
								contentHeight = baseHeight;
							} else {
								contentHeight = visibleHeight;
								keyboardShown = true;
							}

							bottomOffset = contentHeight - pickColorHeight;

							// Posts only when the height is non-zero and differs from the last one
							// applied, so repeated callbacks at the same height cause no relayout.
							if (contentHeight != 0
									&& lastContentHeight != contentHeight) {
								lastContentHeight = contentHeight;

								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					});
		}
	}

	private void parseMessages(List<PoPostData.PostMessage> list, String subject) {
		if (!subject.equals("")) {
			mode = 0;
		}
		for (PoPostData.PostMessage postMessage : list) {
			// 文本
			if (!TextUtils.isEmpty(postMessage.type)
					&& ("text".equals(postMessage.type) || "smilies"
							.equals(postMessage.type))) {
				// Parts whose enabled flag is 1 are left out of the editable body.
				if (1 != postMessage.enabled) {
					contentBuffer.append(postMessage.content);
				}
			}
			// 图片
			else if (!TextUtils.isEmpty(postMessage.type)
					&& postMessage.type.equals("img")) {
				imageList.add(postMessage.content);
			}
			// URL
			else if ((!TextUtils.isEmpty(postMessage.type) && "url"
					.equals(postMessage.type))) {

			}
			// 引用
			else if (!TextUtils.isEmpty(postMessage.type)
					&& "quote".equals(postMessage.type)) {
				// Only the second line of a quote is kept: for content "A\nB\nC", quoteText
				// becomes "B" and the mode switches to 1; a one-line quote is ignored.
				if (postMessage.content.contains("\n")) {
					String[] contents = postMessage.content.split("\n");
					if (contents.length > 1) {
						quoteText = contents[1];
						mode = 1;
					}
				}
			}
		}
		// Without a subject or a usable quote, the post is edited as plain content.
		if (mode == -1) {
			mode = 2; // 纯内容模式
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// Picker and camera results are forwarded only when they succeed, while resultCode 100
			// is forwarded for any request code.
			if (requestCode == 3021
					|| requestCode == 3023) {
				// 选择照片或者拍照之后回调
				imageSelectView.onActivityResult(requestCode, resultCode, data);
			}
		} else if (resultCode == 100) {
			imageSelectView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtil.hideKeyboard(contentEdit, CommunityEditPostActivity.this);
			finish();
			break;
		case R.id.btn_title_right:
			switch (mode) {
			case 0: // 标题加内容模式
				// Only the subject is trimmed; a body of spaces is not empty to TextUtils.isEmpty
				// and passes the check below.
				subject = titleEdit.getText().toString().trim();
				content = contentEdit.getText().toString();
				break;
			case 1: // 引用加内容模式
				content = doubleDeckContent.getText().toString();
				break;
			case 2: // 纯内容模式
				content = contentEdit.getText().toString();
				break;
			}
			if (TextUtils.isEmpty(content)) {
				showToast("亲～，您还填写帖子内容呢。。");
				return;
			}
			// 标题
			if (mode == 0
					&& !TextSpanUtils.checkTitleLength(subject,
							CommunityEditPostActivity.this)) {
				return;
			}
			// In modes 1 and 2 subject still holds the intent value; onPreExecute sends it only
			// when it is non-empty, so a quote-mode post resends its original subject.
			new PostSubmitTask(CommunityEditPostActivity.this, pid, tid,
					subject, content, imageSelectView.getThumbIds(),
					new SendPostTask.SendPostCallBack() {

						@Override
						public void sendSucceed(int id) {
							// RESULT_OK tells the calling screen the edit went through before this
							// one closes.
							setResult(RESULT_OK);
							KeyboardUtil
									.hideKeyboard(CommunityEditPostActivity.this);
							showToast("编辑成功");
							finish();
						}

						@Override
						public void sendFailed(String msg) {
							// 发送失败后刷新图片的限制数据
							imageSelectView.updateLimitData();
							showToast(msg);
						}

					}).submit();
			break;
		// Tapping any of the edit fields closes the image panel so it does not cover the keyboard.
		case R.id.et_post_double_deck_content:
			imageSelectView.hidePanel();
			break;
		case R.id.et_post_title:
			imageSelectView.hidePanel();
			break;
		case R.id.sl_edit_content_title:
			imageSelectView.hidePanel();
			break;
		default:
			break;
		}
	}

	private void showToast(String msg) {
		ToastUtils.showToast(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the image selector when returning from the picker or camera.
		imageSelectView.reflashUI();
		MobclickAgent.onResume(CommunityEditPostActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(CommunityEditPostActivity.this);
	}

	/**
	 * 发送帖子
	 * 
	 */
	public class PostSubmitTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Sized for the five keys it can hold: message, pid, tid, subject and type.
		 */
		ArrayMap<String, String> params = new ArrayMap<>(5);
		Context context;
		int tid;
		int pid;
		String subject;
		String content;
		BBSImageUploadHelper uploadHelper;
		SendPostTask.SendPostCallBack callback = null;
		List<String> imagePaths;

		public PostSubmitTask(Context context, int pid, int tid, String subject,
				String content, List<String> imagePaths,
				SendPostTask.SendPostCallBack callback) {
			this.pid = pid;
			this.tid = tid;
			this.subject = subject;
			this.content = content;
			this.context = context;
			this.imagePaths = imagePaths;
			this.callback = callback;
		}

		public void submit() {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// 先传图片，获取图片url，然后提交，有的时候不用传
			if (CommonUtils.isNotEmpty(imagePaths)) {
				uploadHelper = new BBSImageUploadHelper();
				uploadHelper.upload(imagePaths, new BBSImageUploadHelper.OnUploadListener() {

					@Override
					public void uploadSuccess(String postResult) {
						// The markup returned by the upload is appended to the body, so the images
						// travel inside the message text.
						params.put("message", content + postResult);
						execute();
					}

					@Override
					public void uploadFailure() {
						// The task never executes on this path, so the dialog has to be closed
						// here rather than in onSendResult.
						DialogUtil.dismissDialog(loadingDialog);
						callback.sendFailed("发送图片失败,请检查网络");
					}
				});

			} else {
				params.put("message", content);
				execute();
			}

		}

		@Override
		protected void onPreExecute() {
			params.put("pid", String.valueOf(pid));
			params.put("tid", String.valueOf(tid));
			if (!TextUtils.isEmpty(subject)) {
				params.put("subject", subject);
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			params.put("type", "2");
			return HttpHelper.createClient(context).doPut(
					ApiUrls.postReplyUrl, params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSendResult(result);
		}

		/**
		 * A null result means there was no response; otherwise error code 0 counts as success and
		 * any other code passes the server's message to the callback.
		 */
		protected void onSendResult(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				DialogUtil.dismissDialog(loadingDialog);
			}
			if (result != null) {
				if (JsonUtils.getErrorCode(result) == 0) {
					callback.sendSucceed(tid);
				} else {
					callback.sendFailed(JsonUtils.getErrorMessage(result));
				}
			} else {
				callback.sendFailed("发送失败,请检查网络");
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters; losing it leaves the panel as it is.
		if (hasFocus) {
			// 有获取焦点时，隐藏表情
			if (imageSelectView != null) {
				imageSelectView.hidePanel();
			}
		}
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.community_editpost_layout;
	}
}
