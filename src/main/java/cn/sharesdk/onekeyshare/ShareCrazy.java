/*
 * Shows a bottom-sheet dialog of share platforms and shares through ShareSDK when one is tapped.
 * Each showShareDialog overload builds an instance holding the share data and calls show(), which
 * adds one row for each supported type in shareList. Tapping a row dismisses the dialog and calls
 * share(). share() builds the parameters with buildParams(), lets the optional customize callback
 * change them, and starts the platform share. The ShareSDK listener reports back through
 * notifyResult(), which moves to the main thread, shows a toast and, only for web-initiated shares
 * that carry a ShareContent, posts a ShareCallback on the EventBus.
 */
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.ShareCallback;
import com.evnotra.freezing.entity.ShareContent;
import com.evnotra.freezing.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 应用自己的分享对话框：列出可分享的平台，点选后通过ShareSDK分享。
 * 网页发起的分享(带ShareContent)把结果以ShareCallback通知页面。
 */
public class ShareCrazy {

    /**
     * 网页shareList中使用的平台名
     */
    public static final String SHARE_SINA_WEIBO = "ShareTypeSinaWeibo";
    /**
     * These strings are compared with the page's shareList entries, so they must match the page's
     * names exactly.
     */
    public static final String SHARE_QQ_SPACE = "ShareTypeQQSpace";
    public static final String SHARE_WEIXIN_SESSION = "ShareTypeWeixinSession";
    public static final String SHARE_WEIXIN_TIMELINE = "ShareTypeWeixinTimeline";

    /**
     * 默认的平台顺序，与ShareContent.DEFAULT_EMPTY_SHARECONTENT相同；
     * 平台在此列表中的位置+1即回传给网页的平台编号(1微博 2QQ空间 3微信好友 4朋友圈)
     */
    private static final ArrayList<String> DEFAULT_SHARE_LIST = new ArrayList<String>(Arrays.asList(
            SHARE_SINA_WEIBO, SHARE_QQ_SPACE, SHARE_WEIXIN_SESSION, SHARE_WEIXIN_TIMELINE));

    /**
     * QQ空间在ShareSDK中的平台名
     */
    private static final String QZONE = "QZone";

    /**
     * 分享结果状态：4、5与JavascriptInterFace中的失败、取消相同
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * Sent to the page as the status of ShareCallback, next to the 1-based platform code.
     */
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_CANCEL = 5;

    /**
     * Built on the main looper, so work posted here always runs on the UI thread, whichever thread
     * ShareSDK calls back on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    /**
     * Never null or empty after construction; show() builds its rows from it in order.
     */
    private ArrayList<String> shareList;
    /**
     * Non-null only in the web overload; it supplies per-platform overrides in buildParams and
     * also turns on the EventBus result event in notifyResult.
     */
    private ShareContent content;
    /**
     * Null except in the second overload; when set, share() calls it before sharing.
     */
    private ShareContentCustomizeCallback callback;
    /**
     * Inserted into the dialog title; for web shares it is taken from content.getFrom().
     */
    private String from;

    private ShareCrazy(Context context, String title, String text, String imageUrl, String url,
                       ArrayList<String> shareList, ShareContent content, ShareContentCustomizeCallback callback,
                       String from) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.url = url;
        // A null or empty list falls back to the shared default list, so the dialog offers all
        // four platforms. This class only reads that list.
        this.shareList = shareList == null || shareList.isEmpty() ? DEFAULT_SHARE_LIST : shareList;
        this.content = content;
        this.callback = callback;
        this.from = from;
    }

    /**
     * @param extra 调用方附带的信息(设备号)，对话框不使用
     */
    public static void showShareDialog(Context context, String title, String text, String imageUrl, String url,
                                       String extra) {
        // Plain share: all four platforms, no per-platform overrides, a plain title, a toast only
        // and no page event.
        new ShareCrazy(context, title, text, imageUrl, url, null, null, null, null).show();
    }

    /**
     * @param callback 分享前回调，可修改分享参数
     * @param from     分享的内容类型，显示在对话框标题中，如“帖子”
     */
    public static void showShareDialog(Context context, String title, String text, String imageUrl, String url,
                                       ShareContentCustomizeCallback callback, String from) {
        // Whatever the callback changes in the params is what ShareSDK receives.
        new ShareCrazy(context, title, text, imageUrl, url, null, null, callback, from).show();
    }

    /**
     * 网页发起的分享
     *
     * @param extra     同上，不使用
     * @param shareList 要显示的平台(ShareType…)，为空时显示全部
     * @param content   网页给出的分享数据，各平台单独设置的标题、内容、图片、链接优先
     */
    public static void showShareDialog(Context context, String title, String text, String imageUrl, String url,
                                       String extra, ArrayList<String> shareList, ShareContent content) {
        // from is read from the content, so a null content leaves the title plain and also means
        // no page event is posted.
        new ShareCrazy(context, title, text, imageUrl, url, shareList, content, null,
                content == null ? null : content.getFrom()).show();
    }

    private void show() {
        final Dialog dialog = new Dialog(context, R.style.ShareDialogStyle);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_share_title);
        // Example: from "帖子" gives "分享帖子到"; a null or empty from gives "分享到".
        tvTitle.setText(TextUtils.isEmpty(from) ? "分享到" : "分享" + from + "到");
        LinearLayout llPlatforms = (LinearLayout) root.findViewById(R.id.ll_share_platforms);
        // Rows follow shareList order. A duplicate type adds a second row for the same platform.
        for (final String type : shareList) {
            int labelRes = getLabel(type);
            if (labelRes == 0) continue; // 不支持的平台不显示
            // Inflated against the row container with attachToRoot false, so the item gets the
            // container's layout params but is added only by the addView below.
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_share_platform, llPlatforms,
                    false);
            item.setText(labelRes);
            // The icon is placed above the label. getIcon's WeChat fallback is never reached for
            // unknown types, because getLabel returned 0 for them and the loop skipped them.
            item.setCompoundDrawablesWithIntrinsicBounds(0, getIcon(type), 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog is not left on screen while the share runs.
                    dialog.dismiss();
                    share(type);
                }
            });
            llPlatforms.addView(item);
        }
        root.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        // The window is configured after setContentView. A null window is skipped, and the dialog
        // then keeps its default placement.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void share(String type) {
        // Any type other than Weibo, QZone and moments resolves to WeChat friends.
        Platform platform = ShareSDK.getPlatform(context, getPlatformName(type));
        // The code is the 1-based position in the default list, not in shareList. Example:
        // SHARE_WEIXIN_TIMELINE is at index 3, so the code is 4, even when the page listed only
        // that platform.
        final int platformCode = DEFAULT_SHARE_LIST.indexOf(type) + 1;
        Platform.ShareParams params = buildParams(type);
        // Set on this platform instance before share(), so completion, error and cancel each map
        // to exactly one status.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                notifyResult(STATUS_SUCCESS, platformCode, "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                notifyResult(STATUS_ERROR, platformCode, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                notifyResult(STATUS_CANCEL, platformCode, "取消分享");
            }
        });
        // Runs after buildParams, so the customizer sees the merged values and can overwrite any
        // of them.
        if (callback != null) {
            callback.onShare(platform, params);
        }
        platform.share(params);
    }

    /**
     * 各平台的分享参数：网页给了该平台单独的值时用它，否则用通用的标题、内容、图片、链接
     */
    private Platform.ShareParams buildParams(String type) {
        // Starts from the generic values. A per-platform value from content replaces one only when
        // it is non-empty (see pick).
        String shareTitle = title;
        String shareText = text;
        String shareImage = imageUrl;
        String shareUrl = url;
        if (content != null) {
            if (SHARE_WEIXIN_SESSION.equals(type)) {
                shareTitle = pick(content.optWeixinSessionTitle(), shareTitle);
                shareText = pick(content.optWeixinSessionContent(), shareText);
                shareImage = pick(content.optWeixinSessionImage(), shareImage);
                shareUrl = pick(content.optWeixinSessionUrl(), shareUrl);
            } else if (SHARE_WEIXIN_TIMELINE.equals(type)) {
                shareTitle = pick(content.optWeixinTimelineTitle(), shareTitle);
                shareText = pick(content.getWeixinTimelineContent(), shareText);
                shareImage = pick(content.optWeixinTimelineImage(), shareImage);
                shareUrl = pick(content.optWeixinTimelineUrl(), shareUrl);
            } else if (SHARE_QQ_SPACE.equals(type)) {
                shareTitle = pick(content.optQqSpaceTitle(), shareTitle);
                shareImage = pick(content.optQqSpaceImage(), shareImage);
                shareUrl = pick(content.optQqSpaceUrl(), shareUrl);
            }
        }
        // All four fields are always set, null included, when neither the generic value nor an
        // override exists.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareTitle);
        params.setText(shareText);
        params.setImageUrl(shareImage);
        params.setUrl(shareUrl);
        return params;
    }

    /**
     * Called from the ShareSDK listener. The toast always shows; the page event is posted only
     * when the dialog came from the web overload.
     */
    private void notifyResult(final int status, final int platformCode, final String message) {
        // ShareSDK的回调不一定在主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(message);
                if (content != null) {
                    // Example: a successful share to moments from a web page posts
                    // ShareCallback(1, 4).
                    EventBus.getDefault().post(new ShareCallback(status, platformCode));
                }
            }
        });
    }

    /**
     * Example: pick("", "a") and pick(null, "a") both return "a"; pick("b", "a") returns "b".
     */
    private static String pick(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static String getPlatformName(String type) {
        if (SHARE_SINA_WEIBO.equals(type)) return SinaWeibo.NAME;
        if (SHARE_QQ_SPACE.equals(type)) return QZONE;
        if (SHARE_WEIXIN_TIMELINE.equals(type)) return WechatMoments.NAME;
        return Wechat.NAME;
    }

    /**
     * Returns 0 for anything outside the four constants. show() skips a row on 0, so this method
     * decides which types are supported.
     */
    private static int getLabel(String type) {
        if (SHARE_SINA_WEIBO.equals(type)) return R.string.share_sina_weibo;
        if (SHARE_QQ_SPACE.equals(type)) return R.string.share_qq_space;
        if (SHARE_WEIXIN_SESSION.equals(type)) return R.string.share_weixin_session;
        if (SHARE_WEIXIN_TIMELINE.equals(type)) return R.string.share_weixin_timeline;
        return 0;
    }

    private static int getIcon(String type) {
        if (SHARE_SINA_WEIBO.equals(type)) return R.drawable.share_icon_weibo;
        if (SHARE_QQ_SPACE.equals(type)) return R.drawable.share_icon_qzone;
        if (SHARE_WEIXIN_TIMELINE.equals(type)) return R.drawable.share_icon_moments;
        return R.drawable.share_icon_wechat;
    }
}
