/*
 * Holds the base host strings and the full endpoint URLs the app requests. A static block switches
 * on a fixed selector and assigns the host fields and the two prefixes from one of three branches.
 * Because the selector is the literal 3, the case 3 values are the ones in effect. The endpoint
 * constants below are then built once, by joining a host with a path. That relies on Java running
 * static initializers in textual order: field initializers first, then the switch, then the
 * constants.
 */
package com.evnotra.freezing.http;

public class ApiUrls {

    /**
     * The hosts are public, static and not final, so other code may reassign them at run time, but
     * the endpoint constants have already captured the values seen during class initialization and
     * will not follow such changes.
     */
    public static String apiHost = " ";
    public static String commonHost = " ";
    public static String accountHost = " ";
    public static String imageHost = " ";
    public static String bbsHost = " ";
    public static String mallHost = " ";
    public static String shopSourceHost = " ";
    public static String sourceHost = " ";
    public static String showHost = " ";
    public static String huodongHost = " ";
    public static String merchantApiHost = " ";
    public static String avatarHost = "";
    public static String zhuanjiaAskUrl = "";
    public static String envPrefix = " ";
    public static String cachePrefix = "";
    public static String mobileHost = "";

    static {
        // 2: online, 3: product, anything else: office
        switch (3) {
            // Unreachable while the selector is 3; this branch assigns every field except
            // zhuanjiaAskUrl, which would therefore keep its initializer.
            case 2:
                apiHost = "http://crazy.staging.example/";
                commonHost = "http://common.staging.example/";
                accountHost = "http://account.staging.example/";
                imageHost = "http://image.staging.example/";
                bbsHost = "http://bbs.staging.example/";
                mallHost = "http://mall.staging.example/";
                shopSourceHost = "http://source.staging.example/shop/";
                sourceHost = "http://source.staging.example/";
                showHost = "http://show.staging.example/";
                huodongHost = "http://huodong.staging.example/";
                merchantApiHost = "http://api.merchant.staging.example/";
                avatarHost = "http://uc.staging.example/data/avatar/";
                envPrefix = "ONLINE_";
                cachePrefix = "online_crazy_";
                mobileHost = "http://m.staging.example/";
                break;

            // The branch that runs with the literal selector; among its hosts only accountHost is
            // given an https scheme.
            case 3:
                apiHost = "http://api.crazy.prod.example/";
                commonHost = "http://common.prod.example/";
                accountHost = "https://account.prod.example/";
                imageHost = "http://image.prod.example/";
                bbsHost = "http://bbs.prod.example/";
                mallHost = "http://mall.prod.example/";
                shopSourceHost = "http://source.prod.example/shop/";
                sourceHost = "http://source.prod.example/";
                showHost = "http://show.prod.example/";
                huodongHost = "http://huodong.prod.example/";
                merchantApiHost = "http://api.merchant.prod.example/";
                avatarHost = "http://uc.prod.example/data/avatar/";
                zhuanjiaAskUrl = "http://m.prod.example/zhuanjia/ask.html?from=fix_btn";
                envPrefix = "PRODUCT_";
                cachePrefix = "product_crazy_";
                mobileHost = "http://m.prod.example/";
                break;

            default:
                apiHost = "http://crazy.dev.example/";
                commonHost = "http://common.dev.example/";
                accountHost = "http://account.dev.example/";
                imageHost = "http://image.dev.example/";
                bbsHost = "http://bbs.dev.example/";
                mallHost = "http://mall.dev.example/";
                shopSourceHost = "http://source.dev.example/shop/";
                sourceHost = "http://source.dev.example/";
                showHost = "http://show.dev.example/";
                huodongHost = "http://huodong.dev.example/";
                merchantApiHost = "http://apimerchant.dev.example/";
                avatarHost = "http://uc.dev.example/data/avatar/";
                zhuanjiaAskUrl = "http://source.dev.example/activity/zhuanjia/wap/ask.html";
                envPrefix = "OFFICE_";
                cachePrefix = "office_crazy_";
                mobileHost = "http://m.dev.example/";
                break;

        }
    }


    /**
     * Keep these constants below the static block: a static final built from non-constant fields
     * is evaluated in textual order, so one moved above the switch would capture the placeholder
     * host instead.
     */
    public static final String oauthUrl = accountHost + "restful/oauth.json?";
    /**
     * Ends in an open fid= parameter, so the forum id has to be appended to this string before any
     * further query text; buildUrl in OkHttpRequestClient then finds a '?' that is not at the end
     * and continues with '&'.
     */
    public static final String threadTypeListUrl = bbsHost + "restful/forum/threadtype/list.json?fid=";
    public static final String threadAddUrl = commonHost + "bbs2/thread_add.json?";

    public static final String postListUrl = commonHost + "bbs2/post_list.json?";
    public static final String laudUrl = bbsHost + "restful/forum/ext/laud.json?";
    public static final String bestAnswerUrl = commonHost + "tongji/best_answer.json?";
    /**
     * Has no '?', unlike most endpoints here; buildUrl prefixes '?' before parameters for such
     * URLs, while postMultipart sends whatever URL it is given unchanged.
     */
    public static final String uploadUrl = imageHost + "upload.php";
    public static final String userApiUrl = apiHost + "api/user.json?";
    public static final String bchaoApiUrl = apiHost + "api/bchao.json?";
    public static final String loginUrl = accountHost + "restful/evnotra/login.json?";
    public static final String newUserUrl = apiHost + "api/user/new.json?";
    /**
     * Already carries app and terminal parameters, so buildUrl continues it with '&' instead of
     * starting a new query.
     */
    public static final String appUpdateUrl = commonHost + "update/app.json?app=" + "疯狂造人" + "&terminal=Android";
    public static final String appAvatarUrl = imageHost + "app_avatar/";

    public static final String personalUrl = accountHost + "restful/personal.json?";
    public static final String favoriteUrl = commonHost + "bbs2/home_favorite.json?";
    public static final String postReplyUrl = commonHost + "bbs2/post_reply.json?";
    @Deprecated
    public static final String groupClassUrl = commonHost + "bbs2/group_class.json?";
    public static final String threadListUrl = commonHost + "bbs2/thread_list.json?";
    public static final String reportUrl = bbsHost + "restful/misc/report.json?";
    public static final String pollUrl = bbsHost + "restful/forum/misc/vote/poll.json?";
    public static final String sortItemUrl = bbsHost + "restful/forum/threadtype/sortitem.json?";
    public static final String tokenUrl = bbsHost + "restful/misc/token.json?";

    public static final String activityAppliesUrl = bbsHost + "restful/forum/misc/activity/applies.json?";

    public static final String avatarApiUrl = apiHost + "api/avatar.json?";

    public static final String weiboLoginUrl = accountHost + "restful/evnotra/weibo.json?";
    public static final String wechatLoginUrl = accountHost + "restful/evnotra/wechat.json?";
    public static final String appOauthUrl = accountHost + "restful/app/oauth.json?";
    public static final String threadDigestUrl = bbsHost + "restful/forum/thread/digest.json?";
    public static final String postKeywordUrl = commonHost + "bbs2/post_keyword.json?";
    public static final String pressUrl = bbsHost + "restful/forum/bfw/press.json?";

    public static final String banPostUrl = bbsHost + "restful/forum/post/banpost.json?";

    public static final String fkzrCodeUrl = sourceHost + "fkzr/code.html";

    public static final String checkPostImgUrl = bbsHost + "restful/forum/post/checkpostimg.json?";

    public static final String ivfAssistEntryUrl = apiHost + "api/shiguan/ivfassistentry.json?";

    /**
     * commonConfigUrl and ivfAssistDataUrl below also end without '?', so parameters appended by
     * buildUrl start with '?'.
     */
    public static final String commonConfigUrl = commonHost + "app/common_config.json";

    public static final String ivfAssistDataUrl = showHost + "restful/Ivfassist/alldata.json";

    /**
     * Carries a fixed crazyver parameter in its query, so further parameters follow with '&'.
     */
    public static final String registerUrl = accountHost + "register/index?crazyver=1.0.0";

}
