/*
 * Decides how links clicked in a WebView are handled. handleUrl decodes the URL and dispatches on
 * its prefix: weibo and tel links go to external apps, fkzr commands go to handleFkzrProtocol, and
 * http(s) links with a thread or forum id go to IntentNavigator. An fkzr command carries a JSON
 * object after the prefix, and its "type" picks the action. A true result means the link was
 * consumed; false leaves it to the caller.
 */
package com.evnotra.freezing.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.ui.other.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlHandler {
	/**
	 * 处理WebView中的链接，已处理则返回true
	 */
	public static boolean handleUrl(Context context, WebView view, String url) {
		String tempURL;
		// Only the decoded copy is tested and parsed; the external intents still receive the
		// original url.
		tempURL = Uri.decode(url);
		tempURL = TextSpanUtils.nullToEmpty(tempURL);
		Log.d("test", "url:" + tempURL);
		if (tempURL.startsWith("sinaweibo://")) {
			openExternalIntent(context, url);
			return true;
		}

		if (tempURL.startsWith("tel:")) {
			// 没有拨号应用(如平板)时不崩溃
			openExternalIntent(context, url);
			return true;
		} else if (tempURL.startsWith("fkzr://")) {
			// A bad fkzr payload is logged, and the method still returns true.
			try {
				handleFkzrProtocol(context, tempURL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else if (tempURL.startsWith("http://") || tempURL.startsWith("https://")) {
			// The thread id is checked before the forum id, as in openUrl. Other http(s) links
			// return false.
			int threadId = CommonUtils.parseThreadId(tempURL);
			if (threadId > 0) {
				IntentNavigator.startPostDetail(context, threadId);
				closeIfBlank(context, view);
				return true;
			}
			int forumId = CommonUtils.parseForumId(tempURL);
			if (forumId > 0) {
				IntentNavigator.doNothing(context,forumId);
				closeIfBlank(context, view);
				return true;
			}
			return false;
		}
		com.orhanobut.logger.Logger.d("未知协议忽略,URL:" + tempURL);
		return false;
	}

	private static void closeIfBlank(Context context, WebView view) {
		// When the WebView has no URL or zero content height, the hosting screen is finished after
		// navigating away; context must be an Activity here.
		if (view.getUrl() == null || view.getContentHeight() == 0) {
			((Activity) context).finish();
		}
	}

	private static void openExternalIntent(Context context, String url) {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理fkzr版本的协议
	 * 
	 * @param url
	 * @throws JSONException
	 */
	public static void handleFkzrProtocol(Context context, String url) throws JSONException {
		com.orhanobut.logger.Logger.d("fkzr:" + url);
		String cmd = url.replace("fkzr://", "");
		cmd = TextSpanUtils.nullToEmpty(cmd);
		JSONObject jsonObject = JsonUtils.parseJsonObject(cmd);
		if (jsonObject == null)
			return;
		String type;
		// optString returns "" for a missing type, which falls to the unhandled branch. Types are
		// compared ignoring case.
		type = jsonObject.optString("type");
		if (type.equalsIgnoreCase("postThread")) {
			/**
			 * 发布帖子协议
			 */
			handlePostThread(context, jsonObject);
		} else if (type.equalsIgnoreCase("readThread")) {
			/**
			 * 阅读帖子
			 */
			openThreadFromJson(context, jsonObject);
		} else if (type.equalsIgnoreCase("closeWebView")) {
			// MainActivity is not finished by this command; any other context must be an Activity.
			if (!(context instanceof MainActivity)) {
				((Activity) context).finish();
			}
		} else if (type.equalsIgnoreCase("goToPostList")) {
			/**
			 * 阅读版块
			 */
			int fid = jsonObject.optInt("fid", 0);
			IntentNavigator.doNothing(context,fid);
		} else if (type.equalsIgnoreCase("goToThreadReply")) {
			/**
			 * 回复评论协议
			 */
			int tid = jsonObject.optInt("tid", 0);
			// pid defaults to 0 and quote to "", and a missing or zero tid opens nothing.
			int pid = jsonObject.optInt("pid", 0);
			String quoteData = jsonObject.optString("quote");
			if (tid != 0) {
				IntentNavigator.startPostReply(context, tid, pid, quoteData);
			}
		} else if (type.equalsIgnoreCase("closeWebView")) {
			((Activity) context).finish();
		} else {
			com.orhanobut.logger.Logger.d("未处理的协议 : " + url);
		}
	}

	/**
	 * 阅读帖子
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public static void openThreadFromJson(Context context, JSONObject jsonObject) throws JSONException {

		if (jsonObject.has("tid")) {
			// getInt throws JSONException for a non-numeric tid, and the exception propagates to
			// handleFkzrProtocol's caller.
			int tid = jsonObject.getInt("tid");
			if (tid > 0) {
				IntentNavigator.startPostDetail(context, tid);
			}
		}
	}

	/**
	 * 发布帖子协议
	 * 
	 * @param json
	 */
	private static void handlePostThread(Context context, JSONObject json) {
		// The fid defaults to 0, and the theme gets an empty name; context must be an Activity.
		IntentNavigator.startSendPost((Activity) context, new CommunityPoTheme(json.optInt("fid", 0), ""), "", false);
	}
}
