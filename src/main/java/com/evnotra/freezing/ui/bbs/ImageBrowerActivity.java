/*
 * Full-screen pager over a list of image URLs or local file paths. It opens at a given index and
 * keeps an "n / total" title in step with the page. The delete button removes the image on screen.
 * The back button, hardware back and delete all go through finishWithResult, which returns the
 * list, shortened or not, with result code 100. When a post is passed in, a long press on a loaded
 * image opens ActionDialog, whose buttons save the bitmap to the gallery or share the post through
 * ShareSDK. ImagePageCreator builds the page views for ListPagerAdapter.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareCrazy;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoPost;
import com.evnotra.freezing.entity.PoPostData;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.util.PicUtils;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowerActivity extends FragmentActivity implements View.OnClickListener {

	// 显示图片的view
	private ViewPager viewPager = null;

	// 对应的Pagerapdater
	private ListPagerAdapter<String> pagerAdapter = null;

	// 保存图片链接地址的list
	private List<String> imageUrls = null;

	// 是否显示删除按钮
	private boolean canDelete = false;
	
	// 当前显示的位置
	private int currentPosition;

	/**
	 * True only when a PoPost came in the Intent. It decides in bindView whether pages get the
	 * long-press save and share menu.
	 */
	private boolean canSave = false;
	
	//扩展数据
	private PoPost post;
	/**
	 * Used to build the thread link in shareImage; 0 when the extra is absent.
	 */
	private int threadId;

	// =====================================系统方法==============================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_imagebrower);
		if (getIntent() != null) {
			// Intent keys: extra_data is the URL list, extra_data_2 the start index, extra_boolean
			// the delete flag, extra_data_3 a PoPost and extra_data_4 the thread id.
			imageUrls = getIntent().getStringArrayListExtra("extra_data");
			// Index of the page on screen. It is updated by onPageSelected and is the index the
			// delete button removes.
			currentPosition = getIntent().getIntExtra("extra_data_2", 0);
			canDelete = getIntent().getBooleanExtra("extra_boolean", false);
			post = (PoPost)getIntent().getSerializableExtra("extra_data_3");
			threadId = getIntent().getIntExtra("extra_data_4", 0);
			
			canSave = post != null;
		}

		initViews();
	}

	// ====================================自定义方法=============================
	/**
	 * 加载视图
	 */
	public void initViews() {
		viewPager = (ViewPager) ViewUtil.findView(this, R.id.viewpager);
		pagerAdapter = new ListPagerAdapter<String>(
				getLayoutInflater(), new ImagePageCreator());
		viewPager.setAdapter(pagerAdapter);
		// The title and data are set only for a non-empty list. For example, two images with start
		// index 1 give the title "2 / 2".
		if (imageUrls != null && imageUrls.size() > 0) {
			setPageTitle((currentPosition + 1) + " / " + imageUrls.size());
			pagerAdapter.setData(imageUrls);
			pagerAdapter.notifyDataSetChanged();
		}
		
		//右上角删除按钮
		Button deleteBtn = (Button)findViewById(R.id.btn_title_right);
		// The title-bar right button is reused as a delete icon, and it is hidden unless the
		// caller allowed deleting.
		deleteBtn.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		deleteBtn.setBackgroundResource(R.drawable.btn_delete_bg);
		deleteBtn.setText("");
		deleteBtn.setOnClickListener(this);

		// 图片切换时更新标题
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				setPageTitle((currentPosition + 1) + " / " + imageUrls.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithResult();
			break;
		case R.id.btn_title_right:
			// Removes the current image from the shared list and returns straight away, so the
			// caller sees the deletion through the result list.
			if (imageUrls.size() >= 1) {
				imageUrls.remove(currentPosition);
				pagerAdapter.notifyDataSetChanged();
				finishWithResult();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		// The cast needs an ArrayList, which is the type getStringArrayListExtra returns; a list
		// that was never set is sent as a null extra.
		intent.putStringArrayListExtra("extra_data", (ArrayList<String>) imageUrls);
		// The result code is 100, not RESULT_OK, so the caller has to test for 100.
		setResult(100, intent);
		finish();
	}

	public void setPageTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		// The lookup is by id in the current content view, so a missing title view just skips the
		// update.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	//================================保存、分享Dialog 代码开始================================//
	protected void showActionDialog(final Bitmap bitmap){
		// The listener tells the two dialog buttons apart by id: tv_save saves this bitmap, and
		// any other id shares the post.
		ActionDialog dialog = new ActionDialog(this,R.style.SyncDialogFullScreen);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.tv_save){
					//保存图片
					saveBitmap(bitmap);
				}else{
					//分享图片
					shareImage();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Two-button dialog. Each button dismisses the dialog first and then forwards its view to the
	 * listener from setClickListener; with no listener, a tap only closes it.
	 */
	class ActionDialog extends Dialog{
		private View.OnClickListener clickListener;

		public ActionDialog(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.l_imagebrower_dialog);
			setupButtons();
		}

		private void setupButtons(){
			// 分享
			findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(clickListener != null){
						clickListener.onClick(v);
					}
				}
			});

			// 保存
			findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(clickListener != null){
						clickListener.onClick(v);
					}
				}
			});
		}

		public void setClickListener(View.OnClickListener listener){
			this.clickListener = listener;
		}
	}

	/**
	 * Builds the share text as the subject in 【】 followed by the first text part of the first post
	 * entry, cut so the whole stays within about 140 characters. The first image part, when there
	 * is one, replaces the default share image.
	 */
	private void shareImage(){
		if(post == null){
			ToastUtils.showToast(R.string.share_no_content);
			return;
		}

		try{
			String contentImg = null;
			String contentTxt = null;
			String tempContent = "";
			String shareImg = "http://image.example/sys/2017/01/20/8a6729db687ee562d791b13011a01ff4965813.jpg";

			// One pass over the message parts, keeping only the first "img" content and the first
			// "text" content found; parts with an empty type are skipped.
			for(PoPostData.PostMessage postMessage : post.data.get(0).message){
				if(!TextUtils.isEmpty(postMessage.type)){
					if(TextUtils.isEmpty(contentImg) && "img".equals(postMessage.type)){
						contentImg = postMessage.content;
					}

					if(TextUtils.isEmpty(contentTxt) && "text".equals(postMessage.type)){
						contentTxt = postMessage.content;
					}
				}
			}

			if(TextUtils.isEmpty(contentTxt)){
				contentTxt = "";
			}

			// 分享文案: "【"+标题+"】"+内容(内容可能为空)
			StringBuffer buffer = new StringBuffer();
			buffer.append("【");
			// A subject over 140 characters is cut to 135 plus "..." and no body follows. For
			// example, a 150-character subject gives 【 + 135 characters + ...】.
			if (post.subject.length() > 140) {
				buffer.append(post.subject.subSequence(0, (135)) + "...");
				buffer.append("】");
			} else {
				buffer.append(post.subject);
				buffer.append("】");
				if (contentTxt != null) {
					// The body gets the room the subject leaves. With a 100-character subject and
					// a 60-character body, 60 > 40, so the body is cut to 140-100-5 = 35
					// characters plus "...". Math.max stops the index going negative: with a
					// 138-character subject, the body becomes just "...".
					if (contentTxt.length() > (140 - post.subject.length())) {
						tempContent = contentTxt.substring(0, Math.max(0, 140 - post.subject.length() - 5)) + "...";
					} else {
						tempContent = contentTxt;
					}
					buffer.append(tempContent);
				}
			}

			if(contentImg != null){
				shareImg = contentImg;
			}

			// The link is the forum host plus "thread-<id>-1-1.html". The callback only logs the
			// chosen platform as an analytics event, and any platform other than the three named
			// keeps the WeChat label.
			ShareCrazy.showShareDialog(this,
					post.subject,
					buffer.toString(),
					shareImg,
					ApiUrls.bbsHost + "thread-" + threadId + "-1-1.html",new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams shareParams) {
					String plat = getResources().getString(R.string.share_plat_wechat);

					if(Wechat.NAME.equals(platform.getName())){
						plat = getResources().getString(R.string.share_plat_wechat);
					}else if(WechatMoments.NAME.equals(platform.getName())){
						plat = getResources().getString(R.string.share_plat_wechatmoments);
					}else if(SinaWeibo.NAME.equals(platform.getName())){
						plat = getResources().getString(R.string.share_plat_sinaweibo);
					}

					MobclickAgent.onEvent(getBaseContext(),plat);
				}
			}, "帖子");
		}catch(Exception e){
			Log.e("test", "share is error. ==> " + e.toString());
		}
	}

	private void saveBitmap(Bitmap bitmap){
		// The file name carries the current time in whole seconds, for example
		// Crazy_<seconds>.png. An empty return path counts as failure.
		String image = PicUtils.saveBitmapToPictures(this,bitmap, "Crazy_" + System.currentTimeMillis() / 1000 + ".png");

		if(TextUtils.isEmpty(image)){
			ToastUtils.showToast("导出失败!请确保程序有足够权限!");
		}else{
			ToastUtils.showToast("已成功导出到相册!");
		}
	}
	//================================保存、分享Dialog 代码结束================================//

	// 图片遍历布局的适配器
	public class ImagePageCreator implements IViewCreator<String> {

		@Override
		public View onCreateView(LayoutInflater inflater, int position, String data) {
			// The three interface callbacks forward to createView, recycleView and bindView, which
			// do the work.
			return createView(inflater, position, data);
		}

		@Override
		public void onReleaseView(View view, String data) {
			recycleView(view, data);
		}

		@Override
		public void onUpdateView(View view, int position, String data) {
			bindView(view, position, data);
		}

		public View createView(LayoutInflater inflater, int position, String data) {
			// Inflated without a parent, so layout_ attributes on the root of
			// image_detail_fragment are not applied here.
			return inflater.inflate(R.layout.image_detail_fragment, null);
		}

		public void bindView(View view, int position, String data) {

			ImageView imageView = (ImageView) ViewUtil.findView(view, R.id.imageView);

			// The long-press menu is attached only when a post was passed in.
			if(canSave){
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						ImageView imageView = (ImageView)view;
						// Only a loaded image (a BitmapDrawable) can be saved or shared.
						if (!(imageView.getDrawable() instanceof BitmapDrawable)) return false;
						Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
						showActionDialog(bitmap);
						return false;
					}
				});
			}

			final ProgressBar progressBar = (ProgressBar) ViewUtil.findView(view, R.id.pb);
			// 显示的图片地址加载选项
			com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
			// Images are cached on disk but not in memory, and decoded as RGB_565, which uses 2
			// bytes per pixel instead of 4 and drops alpha.
			options.cacheOnDisk(true).cacheInMemory(false)
					.bitmapConfig(Bitmap.Config.RGB_565);// 设置图片的解码类型

			String imageUrl = "";
			if (data.contains("http")) {
				imageUrl = data;
			} else {
				imageUrl = "file://" + data;
			}

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, options.build(),
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String uri, View view,
                                Bitmap bitmap) {
							// The progress bar is hidden only on a successful load; on failure or
							// cancel it stays visible.
							progressBar.setVisibility(View.GONE);
						}
					});
		}

		/**
		 * Frees the bitmap of a page the pager releases. The isRecycled check stops the same
		 * bitmap from being recycled twice.
		 */
		public void recycleView(View view, String data) {
			ImageView imageView = (ImageView) ViewUtil.findView(view, R.id.imageView);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
					.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
