/*
 * Builds explicit intents for the forum screens, login, the image viewer, the picker screens and
 * web pages, fills in their extras and starts them. Each target screen reads its arguments under
 * generic keys such as "extra_data", "extra_data_2" and "extra_boolean", so the key and type
 * written here must match what that screen reads. Methods that take an Activity and a request code
 * start the screen for a result, and the caller's onActivityResult tells the results apart by that
 * code. openUrl sends a link either to the post detail or to the web page screen, and every post
 * detail entry point except startPostDetailForResult goes through startPostDetailWithFlags.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.entity.PoPostData;
import com.evnotra.freezing.entity.PoSortChoice;
import com.evnotra.freezing.ui.bbs.ActivityMutilChoicesActivity;
import com.evnotra.freezing.ui.bbs.CommunityEditPostActivity;
import com.evnotra.freezing.ui.bbs.CommunityPostDetailActivity;
import com.evnotra.freezing.ui.bbs.CommunityPostReplyActivity;
import com.evnotra.freezing.ui.bbs.CommunityPostReportActivity;
import com.evnotra.freezing.ui.bbs.CommunitySendPostNewActivity;
import com.evnotra.freezing.ui.bbs.EditTextActivity;
import com.evnotra.freezing.ui.bbs.ImageBrowerActivity;
import com.evnotra.freezing.ui.bbs.PlaceActivity;
import com.evnotra.freezing.ui.bbs.SortRadioActivity;
import com.evnotra.freezing.ui.login.LoginMainActivity;
import com.evnotra.freezing.ui.other.CommonActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntentNavigator {

	/**
	 * Takes a forum id and returns without starting anything, so forum links routed here open no
	 * screen.
	 */
	public static void doNothing(Context context, int fid){ }

	/**
	 * quoteJson, tid and pid go in as "extra_data", "extra_data_2" and "extra_data_3", and no
	 * new-task flag is added for a non-Activity context.
	 */
	public static void startPostReply(Context context, int tid, int pid, String quoteJson) {
		Intent intent = createIntent(context, CommunityPostReplyActivity.class);
		intent.putExtra("extra_data", quoteJson);
		intent.putExtra("extra_data_2", tid);
		intent.putExtra("extra_data_3", pid);
		context.startActivity(intent);
	}

	public static void startPostReport(Activity context, int tid, int fid, int pid) {
		Intent intent = createIntent(context, CommunityPostReportActivity.class);
		intent.putExtra("extra_data", tid);
		intent.putExtra("extra_data_2", fid);
		intent.putExtra("extra_data_3", pid);
		context.startActivity(intent);
	}

	/**
	 * The list must implement Serializable because it is cast before going into the bundle, and
	 * the result comes back with request code 126.
	 */
	public static void startEditPost(Activity activity, int threadId, int postId, List<PoPostData.PostMessage> list, String title,
			boolean isAnnouncement, int position) {
		Intent intent = createIntent(activity, CommunityEditPostActivity.class);
		Bundle data = new Bundle();
		data.putInt("extra_data", threadId);
		data.putInt("extra_data_2", postId);
		data.putSerializable("extra_data_3", (Serializable) list);
		data.putString("extra_data_4", title);
		intent.putExtras(data);
		activity.startActivityForResult(intent, 126);
	}

	/**
	 * 打开链接：帖子链接进入帖子详情，其余交给CommonActivity
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		// A null url is ignored. Thread ids are checked before forum ids, so a link carrying both
		// opens the post. Links on the shop host open nothing, and anything else goes to
		// CommonActivity. For example, a url whose parsed thread id and forum id are both 0 falls
		// through to the host check.
		if (url != null) {
			int tid = CommonUtils.parseThreadId(url);
			int fid = CommonUtils.parseForumId(url);
			if (tid > 0) {
				IntentNavigator.startPostDetail(context, tid);
			} else if (fid > 0) {
				IntentNavigator.doNothing(context, fid);
			}else if (url.contains(ApiUrls.shopSourceHost)) {
				// 该域名的链接不处理
			} else {
				CommonActivity.startUrl(context, url);
			}
		}
	}

	public static void startPostDetail(Context context, int tid) {
		startPostDetailWithFlags(context, tid, false,false);
	}
	
	public static void startPostDetailWithSendFlag(Context context, int tid,boolean isSendingPost){
		startPostDetailWithFlags(context, tid, isSendingPost,false);
	}

	/**
	 * 启动查看大图
	 * 
	 * @param activity
	 * @param imgurl
	 */
	public static void openImage(Activity activity, String imgurl) {
		// Wraps the single url in a one-item list, so it is found at index 0 in the browser.
		List<String> list = new ArrayList<String>();
		list.add(imgurl);
		openImageBrowser(activity, list, imgurl, false);
	}

	public static void openImageBrowser(Activity activity, List<String> list, String imgUrl, boolean showShareBtn) {
		Intent intent = createIntent(activity, ImageBrowerActivity.class);
		// The list must be an ArrayList, since it is cast for putStringArrayListExtra.
		intent.putStringArrayListExtra("extra_data", (ArrayList<String>) list);
		// The start index is the position of imgUrl in the list, or 0 if it is absent. For [a, b,
		// c] and b it is 1, and for an unknown url it is 0.
		intent.putExtra("extra_data_2", list.indexOf(imgUrl) == -1 ? 0 : list.indexOf(imgUrl));
		intent.putExtra("extra_boolean", showShareBtn);
		activity.startActivityForResult(intent, 112);
	}

	public static void startPostDetailForResult(Activity activity, int tid, int currentPage) {
		Intent intent = createIntent(activity, CommunityPostDetailActivity.class);
		intent.putExtra("tid", tid);
		// The page number is written under the "pid" key, and the result comes back with request
		// code 113.
		intent.putExtra("pid", currentPage);
		activity.startActivityForResult(intent, 113);
	}

	public static void startPostDetailWithFlags(Context context, int tid,boolean isSendingPost,boolean isPullToRefresh) {
		Intent intent = createIntent(context, CommunityPostDetailActivity.class);
		// A zero tid returns before anything is started. Negative values are not filtered here.
		if (tid == 0) {
			return;
		}
		intent.putExtra("tid", tid);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context, such as the application, needs
			// FLAG_ACTIVITY_NEW_TASK, so the flag is set only in that case.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// isSendingPost and isPullToRefresh travel as "fromSendPost" and "fromThesis".
		intent.putExtra("fromSendPost", isSendingPost);
		intent.putExtra("fromThesis", isPullToRefresh);
		context.startActivity(intent);
	}

	public static void startLogin(Context context) {
		context.startActivity(createIntent(context, LoginMainActivity.class));
	}
	/**
	 * Every navigation method here except startSendPost builds its intent through this method.
	 */
	public static Intent createIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}
	public static void startSendPost(Activity activity,CommunityPoTheme theme,String title,boolean fromActivity) {
		Intent intent = new Intent(activity,CommunitySendPostNewActivity.class);
		intent.putExtra("extra_data_2", theme);
		// The flag is written only when true, so the receiver must treat a missing "extra_boolean"
		// as false.
		if (fromActivity) {
			intent.putExtra("extra_boolean", true);
		}
		activity.startActivity(intent);
	}

	public static void startEditText(Activity activity,String currentText,String title){
		Intent intent = createIntent(activity, EditTextActivity.class);
		// A null or empty title leaves out the "title" extra entirely. The edited text comes back
		// under request code 1000.
		if (title != null && !title.equals("")) {
			intent.putExtra("title", title);
		}
		intent.putExtra("extra_data", currentText);
		activity.startActivityForResult(intent,1000);
	}
	public static void startSortRadio(Activity activity,List<PoSortChoice> choices,String title){
		Intent intent = createIntent(activity, SortRadioActivity.class);
		Bundle data = new Bundle();
		// choices must implement Serializable. startSortRadio and startMultiChoice both return
		// under request code 1001.
		data.putSerializable("extra_data", (Serializable) choices);
		data.putString("extra_data_3", title);
		intent.putExtras(data);
		activity.startActivityForResult(intent,1001);
	}
	public static void startMultiChoice(Activity activity,List<PoSortChoice> choices,String token,String title){
		Intent intent = createIntent(activity, ActivityMutilChoicesActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("extra_data", (Serializable) choices);
		// startMultiChoice differs from startSortRadio only by the token in "extra_data_2"; the
		// title uses "extra_data_3" in both.
		data.putString("extra_data_2", token);
		data.putString("extra_data_3", title);
		
		intent.putExtras(data);
		activity.startActivityForResult(intent,1001);					
	}
	
	public static void startPlace(Activity activity,String place){
		Intent intent = createIntent(activity, PlaceActivity.class);
		Bundle data = new Bundle();
		// The current place goes in "extra_data", and the result comes back with request code
		// 1002.
		data.putString("extra_data", place);
		intent.putExtras(data);
		activity.startActivityForResult(intent,1002);
	}
}
