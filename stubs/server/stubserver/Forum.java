// Stand-in for the forum's servers (stubs/server), not the real service: see stubs/server/README.md.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;

/**
 * The forum behind the stub server (stubs/server): users and their tokens, boards, threads with
 * their floors, polls and event sign-ups, ads and settings, kept in memory and seeded from
 * data.json. Each endpoint does the work the app expects of it; the JSON it hands back uses the
 * app's entity field names (com.evnotra.freezing.entity).
 */
final class Forum {

    private static final String ACCOUNT = "account.prod.example/";
    private static final String COMMON = "common.prod.example/";
    private static final String BBS = "bbs.prod.example/";
    private static final String IMAGE = "image.prod.example/";
    private static final String API = "api.crazy.prod.example/";
    private static final String SHOW = "show.prod.example/";
    private static final String SOURCE = "source.prod.example/";
    private static final String CLASSIFY = "bbs.forum.example/";
    private static final int PAGE_SIZE = 20;
    /** Floors after the first with at least this many likes are shown as recommended replies. */
    private static final int RECOMMEND_LIKES = 5;
    private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    interface Action {
        JsonElement run(Call call);
    }

    static final class Endpoint {
        final boolean needsUser;
        final Action action;

        Endpoint(boolean needsUser, Action action) {
            this.needsUser = needsUser;
            this.action = action;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> forums = new ArrayList<>();
    private final Map<Integer, JsonObject> threads = new LinkedHashMap<>();
    private final JsonArray ads;
    private final JsonObject config;
    private final JsonArray ivfEntries;
    private final JsonObject pages;

    private final Map<String, Integer> tokens = new HashMap<>();
    /** Images by "host/path": the seeded placeholders and the uploads. */
    private final Map<String, byte[]> images = new HashMap<>();
    /** Captchas handed out by the captcha page, by challenge. */
    private final Map<String, JsonObject> captchas = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> favorites = new ArrayList<>();
    private final List<JsonObject> passwordMails = new ArrayList<>();
    private final List<JsonObject> cancels = new ArrayList<>();
    private int nextUid;
    private int nextTid;
    private int nextPid;
    private int nextUpload = 1;

    Forum(File dataFile) throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(i(u, "uid"), u);
            nextUid = Math.max(nextUid, i(u, "uid") + 1);
        }
        for (JsonElement e : data.getAsJsonArray("forums")) {
            forums.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            threads.put(i(t, "tid"), t);
            nextTid = Math.max(nextTid, i(t, "tid") + 1);
            for (JsonElement p : t.getAsJsonArray("posts")) {
                nextPid = Math.max(nextPid, i(p.getAsJsonObject(), "pid") + 1);
            }
        }
        ads = data.getAsJsonArray("ads");
        config = data.getAsJsonObject("config");
        ivfEntries = data.getAsJsonArray("ivf_entries");
        pages = data.getAsJsonObject("pages");
        for (JsonElement e : data.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            images.put(withoutScheme(s(img, "url")), Png.solid(i(img, "width"), i(img, "height"), s(img, "color")));
        }
        routes();
    }

    // ------------------------------------------------------------------ routing

    private void routes() {
        on("POST", ACCOUNT + "restful/evnotra/login.json", false, this::login);
        on("POST", ACCOUNT + "restful/app/oauth.json", false, this::oauthLogin);
        on("GET", ACCOUNT + "restful/oauth.json", false, this::passwordMail);
        on("GET", ACCOUNT + "restful/personal.json", true, this::personal);
        on("POST", ACCOUNT + "restful/evnotra/wechat.json", true, c -> bind(c, "wechat", c.param("openid"), c.param("token")));
        on("POST", ACCOUNT + "restful/evnotra/weibo.json", true, c -> bind(c, "sina", c.param("sinaid"), c.param("sina_token")));
        on("GET", COMMON + "bbs2/group_class.json", false, this::groupClass);
        on("GET", COMMON + "bbs2/thread_list.json", false, this::threadList);
        on("GET", COMMON + "bbs2/post_list.json", false, this::postList);
        on("PUT", COMMON + "bbs2/thread_add.json", true, this::threadAdd);
        on("PUT", COMMON + "bbs2/post_reply.json", true, this::postReply);
        on("PUT", COMMON + "bbs2/home_favorite.json", true, this::favorite);
        on("GET", COMMON + "app/common_config.json", false, c -> config);
        on("GET", BBS + "restful/forum/threadtype/list.json", false, this::threadTypes);
        on("POST", BBS + "restful/forum/ext/laud.json", true, this::laud);
        on("POST", BBS + "restful/misc/report.json", true, this::report);
        on("GET", BBS + "restful/forum/misc/vote/poll.json", false, this::poll);
        on("POST", BBS + "restful/forum/misc/vote/poll.json", true, this::vote);
        on("GET", BBS + "restful/misc/token.json", false, this::token);
        on("GET", BBS + "restful/forum/misc/activity/applies.json", false, this::activity);
        on("POST", BBS + "restful/forum/misc/activity/applies.json", true, this::apply);
        on("PUT", BBS + "restful/forum/misc/activity/applies.json", true, this::cancelApply);
        on("GET", BBS + "restful/forum/thread/digest.json", false, this::digest);
        on("POST", BBS + "restful/forum/bfw/press.json", true, this::press);
        on("GET", BBS + "restful/forum/post/checkpostimg.json", true, this::checkPostImg);
        on("POST", IMAGE + "upload.php", true, this::upload);
        on("GET", API + "api/shiguan/ivfassistentry.json", false, c -> ivfEntries);
        on("GET", SHOW + "restful/Ivfassist/alldata.json", false, c -> ads);
        on("POST", CLASSIFY + "data_center/api/classify", false, this::classify);
    }

    private void on(String method, String hostPath, boolean needsUser, Action action) {
        endpoints.put(method + " " + hostPath, new Endpoint(needsUser, call -> {
            synchronized (Forum.this) {
                return action.run(call);
            }
        }));
    }

    Endpoint endpoint(Call call) {
        return endpoints.get(call.method + " " + call.host + "/" + call.path);
    }

    synchronized Integer uidForToken(String token) {
        return tokens.get(token);
    }

    /** The web pages and images; null for the API calls. */
    synchronized Raw page(Call call) {
        String key = call.host + "/" + call.path;
        if ("GET".equals(call.method) && images.containsKey(key)) {
            byte[] img = images.get(key);
            boolean png = img.length > 0 && img[0] == (byte) 0x89;
            boolean gif = img.length > 0 && img[0] == 'G';
            return new Raw(200, png ? "image/png" : gif ? "image/gif" : "image/jpeg", img);
        }
        if ((SOURCE + "fkzr/code.html").equals(key)) {
            return html(captchaPage());
        }
        if ((ACCOUNT + "register/index").equals(key)) {
            return html("POST".equals(call.method) ? register(call) : registerPage(""));
        }
        if ("GET".equals(call.method) && pages.has(key)) {
            JsonObject page = pages.getAsJsonObject(key);
            return html(document(s(page, "title"), "<p>" + escape(s(page, "body")).replace("\n", "<br>") + "</p>"));
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private JsonElement login(Call c) {
        String account = c.param("account", "").trim();
        JsonObject user = userByName(account);
        if (user == null) {
            throw new Fail(1004, "用户不存在");
        }
        if (!s(user, "password").equals(c.param("password"))) {
            throw new Fail(1010, "密码错误");
        }
        return session(user);
    }

    /** Sign-in with an outside account: the user bound to it, or a new user bound to it. */
    private JsonElement oauthLogin(Call c) {
        String platform = c.param("oauth_type", "");
        String openid = c.param("oauth_id", "");
        if (platform.isEmpty() || openid.isEmpty() || c.param("oauth_token", "").isEmpty()) {
            throw new Fail(1012, "授权信息不完整");
        }
        JsonObject bound = boundUser(platform, openid);
        if (bound != null) {
            return session(bound);
        }
        JsonObject user = newUser(platform + "_" + openid, "", "");
        bindAccount(user, platform, openid, "");
        return session(user);
    }

    private JsonObject session(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), i(user, "uid"));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token.toString());
        data.addProperty("uid", i(user, "uid"));
        data.addProperty("username", s(user, "username"));
        return data;
    }

    /** Password recovery: after the captcha, tells which outside accounts are bound, or mails. */
    private JsonElement passwordMail(Call c) {
        checkCaptcha(c, true);
        JsonObject user = userByName(c.param("username", "").trim());
        if (user == null) {
            return null;
        }
        JsonObject data = oauthState(user);
        String email = s(user, "email");
        if (!email.isEmpty()) {
            JsonObject mail = new JsonObject();
            mail.addProperty("uid", i(user, "uid"));
            mail.addProperty("email", email);
            mail.addProperty("time", now());
            passwordMails.add(mail);
            int at = email.indexOf('@');
            data.addProperty("message", "密保邮件已发送到 " + email.charAt(0) + "***" + (at > 0 ? email.substring(at) : "")
                    + ",请登录邮箱按提示重设密码。");
        } else {
            data.addProperty("message", "该账号没有绑定邮箱,无法发送密保邮件。");
        }
        return data;
    }

    private JsonElement personal(Call c) {
        JsonObject user = users.get(c.uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", c.uid);
        data.addProperty("username", s(user, "username"));
        data.addProperty("grouptitle", s(user, "grouptitle"));
        data.add("oauth", oauthState(user));
        return data;
    }

    /** For each outside platform: authorized 1 or 0, and the bound account's nickname. */
    private static JsonObject oauthState(JsonObject user) {
        JsonObject state = new JsonObject();
        for (String platform : new String[]{"qzone", "sina", "wechat", "facebook"}) {
            JsonObject bound = user.getAsJsonObject("oauth").getAsJsonObject(platform);
            JsonObject item = new JsonObject();
            item.addProperty("authorized", bound == null ? 0 : 1);
            item.addProperty("nickname", bound == null ? "" : s(bound, "nickname"));
            state.add(platform, item);
        }
        return state;
    }

    /** Binds an outside account to the signed-in user. */
    private JsonElement bind(Call c, String platform, String openid, String token) {
        if (openid == null || openid.isEmpty() || token == null || token.isEmpty()) {
            throw new Fail(1012, "授权信息不完整");
        }
        JsonObject owner = boundUser(platform, openid);
        if (owner != null && i(owner, "uid") != c.uid) {
            throw new Fail(1013, "该账号已绑定其他用户");
        }
        bindAccount(users.get(c.uid), platform, openid, "");
        JsonObject data = new JsonObject();
        data.addProperty("access_token", c.query.get("access_token"));
        data.addProperty("uid", c.uid);
        return data;
    }

    /** The user an outside account is bound to, or null. */
    private JsonObject boundUser(String platform, String openid) {
        for (JsonObject u : users.values()) {
            JsonObject bound = u.getAsJsonObject("oauth").getAsJsonObject(platform);
            if (bound != null && openid.equals(s(bound, "openid"))) {
                return u;
            }
        }
        return null;
    }

    private void bindAccount(JsonObject user, String platform, String openid, String nickname) {
        JsonObject bound = new JsonObject();
        bound.addProperty("openid", openid);
        bound.addProperty("nickname", nickname.isEmpty() ? s(user, "username") : nickname);
        user.getAsJsonObject("oauth").add(platform, bound);
    }

    private String register(Call c) {
        String name = c.param("username", "").trim();
        String password = c.param("password", "");
        String email = c.param("email", "").trim();
        if (name.isEmpty() || password.length() < 6) {
            return registerPage("用户名不能为空,密码至少 6 位。");
        }
        if (userByName(name) != null) {
            return registerPage("用户名已被使用。");
        }
        newUser(name, password, email);
        return document("注册成功", "<p>注册成功,请返回用 " + escape(name) + " 登录。</p>");
    }

    private JsonObject newUser(String name, String password, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", nextUid++);
        user.addProperty("username", name);
        user.addProperty("password", password);
        user.addProperty("email", email);
        user.addProperty("grouptitle", "新手上路");
        user.addProperty("postimg", false);
        user.addProperty("captcha", false);
        user.addProperty("review", false);
        user.add("oauth", new JsonObject());
        users.put(i(user, "uid"), user);
        return user;
    }

    private JsonObject userByName(String name) {
        for (JsonObject u : users.values()) {
            if (s(u, "username").equals(name) || (!name.isEmpty() && s(u, "email").equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ captcha

    /** A token when this user must pass the captcha for the action, otherwise an empty one. */
    private JsonElement token(Call c) {
        JsonObject user = users.get(c.uid);
        String token = "";
        if (user == null || b(user, "captcha")) {
            token = randomCode(12);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    /**
     * The captcha page: it shows a code, and when the code typed matches the page's own check it
     * navigates to fkzr://{type, token, challenge, validate, seccode}. The server checks the same
     * values again when the action arrives (checkCaptcha).
     */
    private String captchaPage() {
        String challenge = randomCode(16);
        String code = String.valueOf(1000 + random.nextInt(9000));
        String token = randomCode(12);
        JsonObject captcha = new JsonObject();
        captcha.addProperty("code", code);
        captcha.addProperty("token", token);
        captchas.put(challenge, captcha);
        String script = "function go(){var v=document.getElementById('v').value;"
                + "if(v!=='" + code + "'){document.getElementById('m').innerHTML='验证码不对,请重新输入';return;}"
                + "var r={type:'ValidateSuccess',token:'" + token + "',challenge:'" + challenge + "',validate:v,seccode:v+'|" + challenge + "'};"
                + "location.href='fkzr://'+encodeURIComponent(JSON.stringify(r));}";
        return document("安全验证", "<p>请输入验证码:<b id=\"c\">" + code + "</b></p>"
                + "<p><input id=\"v\" type=\"text\" inputmode=\"numeric\"> <button onclick=\"go()\">验证</button></p>"
                + "<p id=\"m\"></p><script>" + script + "</script>");
    }

    /**
     * Checks the captcha values an action carries. A captcha passes once; "required" is set for
     * actions that always need it, otherwise it is needed when the user's group asks for it.
     */
    private void checkCaptcha(Call c, boolean required) {
        JsonObject user = users.get(c.uid);
        if (!required && (user == null || !b(user, "captcha"))) {
            return;
        }
        String challenge = c.param("geetest_challenge", "");
        JsonObject captcha = captchas.get(challenge);
        String validate = c.param("geetest_validate", "");
        String token = c.param("token", "");
        boolean ok = captcha != null && validate.equals(s(captcha, "code"))
                && c.param("geetest_seccode", "").equals(validate + "|" + challenge)
                && token.equals(s(captcha, "token"));
        if (!ok) {
            throw new Fail(2062, "请先完成安全验证");
        }
        captchas.remove(challenge);
    }

    // ------------------------------------------------------------------ boards

    private JsonElement groupClass(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject f : forums) {
            JsonObject o = new JsonObject();
            o.addProperty("fid", i(f, "fid"));
            o.addProperty("gid", i(f, "gid"));
            o.addProperty("fname", s(f, "fname"));
            list.add(o);
        }
        return list;
    }

    private JsonElement threadTypes(Call c) {
        JsonObject forum = forum(c.intParam("fid", 0));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(forum, "types")) {
            JsonObject o = new JsonObject();
            o.addProperty("typeid", i(e.getAsJsonObject(), "typeid"));
            o.addProperty("name", s(e.getAsJsonObject(), "name"));
            list.add(o);
        }
        return list;
    }

    /** Boards and post types whose names or keywords occur in the draft's title and content. */
    private JsonElement classify(Call c) {
        String text = c.param("title", "") + "\n" + c.param("content", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject f : forums) {
            for (JsonElement e : arr(f, "types")) {
                JsonObject type = e.getAsJsonObject();
                int n = text.contains(s(type, "name")) ? 2 : 0;
                for (JsonElement k : arr(type, "keywords")) {
                    if (text.contains(k.getAsString())) {
                        n++;
                    }
                }
                if (n > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fid", i(f, "fid"));
                    item.addProperty("f_name", s(f, "fname"));
                    item.addProperty("type_id", i(type, "typeid"));
                    item.addProperty("type_name", s(type, "name"));
                    item.addProperty("score", n);
                    hits.add(item);
                }
            }
        }
        sort(hits, "score");
        JsonArray list = new JsonArray();
        for (JsonObject item : slice(hits, 0, 3)) {
            item.remove("score");
            list.add(item);
        }
        return list;
    }

    private JsonObject forum(int fid) {
        for (JsonObject f : forums) {
            if (i(f, "fid") == fid) {
                return f;
            }
        }
        throw new Fail(2001, "版块不存在");
    }

    private JsonElement checkPostImg(Call c) {
        JsonObject user = users.get(c.uid);
        JsonObject data = new JsonObject();
        data.addProperty("postimg", b(user, "postimg"));
        data.addProperty("grouptitle", s(user, "grouptitle"));
        return data;
    }

    // ------------------------------------------------------------------ threads

    /** A board's threads: sticky ones on the first page, the rest by the order asked, 20 a page. */
    private JsonElement threadList(Call c) {
        JsonObject forum = forum(c.intParam("fid", 0));
        int typeid = c.intParam("typeid", 0);
        int order = c.intParam("order", 2);
        int page = Math.max(1, c.intParam("page", 1));
        List<JsonObject> sticky = new ArrayList<>();
        List<JsonObject> normal = new ArrayList<>();
        for (JsonObject t : threads.values()) {
            if (i(t, "fid") != i(forum, "fid") || i(t, "displayorder") < 0
                    || (typeid != 0 && i(t, "typeid") != typeid)) {
                continue;
            }
            (i(t, "displayorder") > 0 ? sticky : normal).add(t);
        }
        sort(normal, order == 1 ? "lastpost" : order == 3 ? "hot" : "timestamp");
        JsonArray list = new JsonArray();
        if (page == 1) {
            sort(sticky, "displayorder");
            for (JsonObject t : sticky) {
                list.add(threadRow(t));
            }
        }
        for (JsonObject t : slice(normal, (page - 1) * PAGE_SIZE, PAGE_SIZE)) {
            list.add(threadRow(t));
        }
        JsonObject data = new JsonObject();
        data.addProperty("fname", s(forum, "fname"));
        data.add("data", list);
        return data;
    }

    private JsonObject threadRow(JsonObject t) {
        JsonObject first = posts(t).get(0);
        JsonObject o = new JsonObject();
        o.addProperty("tid", i(t, "tid"));
        o.addProperty("fid", i(t, "fid"));
        o.addProperty("subject", s(t, "subject"));
        o.addProperty("author", s(first, "author"));
        o.addProperty("timestamp", i(first, "timestamp"));
        o.addProperty("views", i(t, "views"));
        o.addProperty("replies", posts(t).size() - 1);
        o.addProperty("displayorder", i(t, "displayorder"));
        o.addProperty("digest", i(t, "digest"));
        o.addProperty("attachment", hasImage(first) ? 2 : 0);
        o.addProperty("special", i(t, "special"));
        o.addProperty("status", i(t, "status"));
        return o;
    }

    /** Essence threads of a board: order 1 newest reply, 2 most views, 3 most replies, 4 newest. */
    private JsonElement digest(Call c) {
        JsonObject forum = forum(c.intParam("fid", 0));
        int order = c.intParam("order", 4);
        int page = Math.max(1, c.intParam("page", 1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : threads.values()) {
            if (i(t, "fid") == i(forum, "fid") && i(t, "digest") > 0 && i(t, "displayorder") >= 0) {
                found.add(t);
            }
        }
        sort(found, order == 1 ? "lastpost" : order == 2 ? "views" : order == 3 ? "replies" : "timestamp");
        JsonArray list = new JsonArray();
        for (JsonObject t : slice(found, (page - 1) * PAGE_SIZE, PAGE_SIZE)) {
            JsonObject o = threadRow(t);
            o.addProperty("pic", firstImage(posts(t).get(0)));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", found.size());
        data.add("list", list);
        return data;
    }

    /**
     * One stretch of a thread's floors. see 1 all, 2 the author's only, 5 newest first; by page
     * (1-based), or from a floor (tofloor) or from a floor's pid, limit floors at a time.
     */
    private JsonElement postList(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        t.addProperty("views", i(t, "views") + 1);
        List<JsonObject> all = posts(t);
        int see = c.intParam("see", 1);
        int limit = c.intParam("limit", PAGE_SIZE);
        limit = limit > 0 ? limit : PAGE_SIZE;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject p : all) {
            if (see != 2 || i(p, "authorid") == i(all.get(0), "authorid")) {
                chosen.add(p);
            }
        }
        if (see == 5) {
            Collections.reverse(chosen);
        }
        int start;
        int pid = c.intParam("pid", 0);
        int tofloor = c.intParam("tofloor", 0);
        if (pid > 0 || tofloor > 0) {
            start = -1;
            for (int k = 0; k < chosen.size() && start < 0; k++) {
                JsonObject p = chosen.get(k);
                if (pid > 0 ? i(p, "pid") == pid : (see == 5 ? i(p, "floor") <= tofloor : i(p, "floor") >= tofloor)) {
                    start = k;
                }
            }
            if (start < 0 && pid > 0) {
                throw new Fail(2003, "回复不存在或已被删除");
            }
            start = start < 0 ? chosen.size() : start;
        } else {
            start = (Math.max(1, c.intParam("page", 1)) - 1) * limit;
        }
        boolean inReview = i(t, "displayorder") == -2;
        JsonArray data = new JsonArray();
        if (!inReview) {
            for (JsonObject p : slice(chosen, start, limit)) {
                data.add(floor(t, p, c.uid));
            }
        }
        JsonObject post = new JsonObject();
        post.addProperty("fid", i(t, "fid"));
        post.addProperty("subject", s(t, "subject"));
        post.addProperty("authorid", i(all.get(0), "authorid"));
        post.addProperty("special", i(t, "special"));
        post.addProperty("displayorder", i(t, "displayorder"));
        post.addProperty("page", start / limit + 1);
        post.addProperty("limit", limit);
        post.addProperty("count", inReview ? 0 : chosen.size());
        post.add("data", data);
        if (!inReview) {
            List<JsonObject> liked = new ArrayList<>();
            for (JsonObject p : all.subList(1, all.size())) {
                if (i(p, "useful") >= RECOMMEND_LIKES) {
                    liked.add(p);
                }
            }
            sort(liked, "useful");
            JsonArray recommend = new JsonArray();
            for (JsonObject p : slice(liked, 0, 5)) {
                recommend.add(floor(t, p, c.uid));
            }
            post.add("recommend", recommend);
            JsonObject best = t.has("bestpid") ? postById(t, i(t, "bestpid")) : null;
            if (best != null) {
                JsonObject o = new JsonObject();
                o.addProperty("fid", i(t, "fid"));
                o.addProperty("pid", i(best, "pid"));
                o.addProperty("subject", s(t, "subject"));
                o.addProperty("author", s(best, "author"));
                o.addProperty("authorid", i(best, "authorid"));
                o.addProperty("timestamp", i(best, "timestamp"));
                o.addProperty("useful", i(best, "useful"));
                o.add("message", best.get("message"));
                post.add("best", o);
            }
        }
        return post;
    }

    private JsonObject floor(JsonObject t, JsonObject p, int uid) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", i(p, "pid"));
        o.addProperty("fid", i(t, "fid"));
        o.addProperty("floor", i(p, "floor"));
        o.addProperty("subject", i(p, "floor") == 1 ? s(t, "subject") : "");
        o.addProperty("author", s(p, "author"));
        o.addProperty("authorid", i(p, "authorid"));
        o.addProperty("timestamp", i(p, "timestamp"));
        o.addProperty("useful", i(p, "useful"));
        o.addProperty("myuseful", contains(arr(p, "likers"), uid) ? 1 : 0);
        o.add("message", p.get("message"));
        return o;
    }

    private JsonElement threadAdd(Call c) {
        JsonObject user = users.get(c.uid);
        JsonObject forum = forum(c.intParam("fid", 0));
        String subject = c.param("subject", "").trim();
        String message = c.param("message", "").trim();
        if (subject.isEmpty() || message.isEmpty()) {
            throw new Fail(2010, "标题和内容都不能为空");
        }
        int typeid = c.intParam("typeid", 0);
        boolean typeOk = typeid <= 0;
        for (JsonElement e : arr(forum, "types")) {
            typeOk |= i(e.getAsJsonObject(), "typeid") == typeid;
        }
        if (!typeOk) {
            throw new Fail(2011, "帖子分类不存在");
        }
        checkImages(user, message);
        checkCaptcha(c, false);
        JsonObject t = new JsonObject();
        t.addProperty("tid", nextTid++);
        t.addProperty("fid", i(forum, "fid"));
        t.addProperty("typeid", Math.max(0, typeid));
        t.addProperty("subject", subject);
        t.addProperty("views", 0);
        t.addProperty("displayorder", b(user, "review") ? -2 : 0);
        t.addProperty("digest", 0);
        int special = c.intParam("special", 0);
        t.addProperty("special", special == 3 ? 3 : 0);
        if (special == 3) {
            t.addProperty("price", c.intParam("price", 0));
        }
        t.addProperty("status", 0);
        t.add("posts", new JsonArray());
        addFloor(t, user, parseMessage(message));
        threads.put(i(t, "tid"), t);
        JsonObject data = new JsonObject();
        data.addProperty("tid", i(t, "tid"));
        return data;
    }

    /** type 1: a new floor (quoting the floor pid when given); type 2: edit of the user's floor pid. */
    private JsonElement postReply(Call c) {
        JsonObject user = users.get(c.uid);
        JsonObject t = thread(c.intParam("tid", 0));
        if (i(t, "displayorder") < 0) {
            throw new Fail(2004, "主题审核中,暂不能回复");
        }
        int pid = c.intParam("pid", 0);
        JsonObject data = new JsonObject();
        if ("2".equals(c.param("type"))) {
            JsonObject p = postById(t, pid);
            if (p == null) {
                throw new Fail(2003, "回复不存在或已被删除");
            }
            if (i(p, "authorid") != c.uid) {
                throw new Fail(2005, "只能编辑自己的帖子");
            }
            String message = c.param("message", "").trim();
            if (message.isEmpty()) {
                throw new Fail(2010, "内容不能为空");
            }
            checkImages(user, message);
            JsonArray parts = new JsonArray();
            for (JsonElement e : arr(p, "message")) {
                if ("quote".equals(s(e.getAsJsonObject(), "type"))) {
                    parts.add(e);
                }
            }
            parts.addAll(parseMessage(message));
            p.add("message", parts);
            if (i(p, "floor") == 1 && !c.param("subject", "").trim().isEmpty()) {
                t.addProperty("subject", c.param("subject").trim());
            }
            data.addProperty("pid", pid);
        } else {
            String content = c.param("content", "").trim();
            if (content.isEmpty()) {
                throw new Fail(2010, "回复内容不能为空");
            }
            checkImages(user, content);
            checkCaptcha(c, false);
            JsonArray parts = new JsonArray();
            JsonObject quoted = pid > 0 ? postById(t, pid) : null;
            if (pid > 0 && quoted == null) {
                throw new Fail(2003, "回复不存在或已被删除");
            }
            if (quoted != null) {
                JsonObject quote = new JsonObject();
                quote.addProperty("type", "quote");
                quote.addProperty("content", s(quoted, "author") + " 发表于 "
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(i(quoted, "timestamp") * 1000L))
                        + "\n" + shorten(text(quoted), 60));
                parts.add(quote);
            }
            parts.addAll(parseMessage(content));
            JsonObject p = addFloor(t, user, parts);
            data.addProperty("pid", i(p, "pid"));
            data.addProperty("floor", i(p, "floor"));
        }
        data.addProperty("tid", i(t, "tid"));
        return data;
    }

    private JsonObject addFloor(JsonObject t, JsonObject user, JsonArray message) {
        JsonObject p = new JsonObject();
        p.addProperty("pid", nextPid++);
        p.addProperty("floor", posts(t).size() + 1);
        p.addProperty("author", s(user, "username"));
        p.addProperty("authorid", i(user, "uid"));
        p.addProperty("timestamp", now());
        p.addProperty("useful", 0);
        p.add("likers", new JsonArray());
        p.add("message", message);
        t.getAsJsonArray("posts").add(p);
        return p;
    }

    private void checkImages(JsonObject user, String message) {
        if (IMG.matcher(message).find() && !b(user, "postimg")) {
            throw new Fail(2061, s(user, "grouptitle") + "暂不能发图片");
        }
    }

    private JsonElement laud(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        int pid = c.intParam("pid", 0);
        JsonObject p = pid > 0 ? postById(t, pid) : posts(t).get(0);
        if (p == null) {
            throw new Fail(2003, "回复不存在或已被删除");
        }
        if (contains(arr(p, "likers"), c.uid)) {
            throw new Fail(2020, "您已经赞过了");
        }
        p.getAsJsonArray("likers").add(c.uid);
        p.addProperty("useful", i(p, "useful") + 1);
        JsonObject data = new JsonObject();
        data.addProperty("pid", i(p, "pid"));
        data.addProperty("useful", i(p, "useful"));
        return data;
    }

    private JsonElement favorite(Call c) {
        if (!"tid".equals(c.param("idtype"))) {
            throw new Fail(2030, "不支持的收藏类型");
        }
        JsonObject t = thread(c.intParam("id", 0));
        for (JsonObject f : favorites) {
            if (i(f, "uid") == c.uid && i(f, "id") == i(t, "tid")) {
                throw new Fail(2031, "您已经收藏过该主题");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("favid", favorites.size() + 1);
        f.addProperty("uid", c.uid);
        f.addProperty("idtype", "tid");
        f.addProperty("id", i(t, "tid"));
        f.addProperty("title", c.param("title", s(t, "subject")));
        f.addProperty("dateline", now());
        favorites.add(f);
        return f;
    }

    private JsonElement report(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        int rid = c.intParam("rid", 0);
        if (rid > 0 && postById(t, rid) == null) {
            throw new Fail(2003, "回复不存在或已被删除");
        }
        String reason = c.param("message", "").trim();
        if (reason.isEmpty()) {
            throw new Fail(2040, "请选择举报理由");
        }
        for (JsonObject r : reports) {
            if (i(r, "uid") == c.uid && i(r, "tid") == i(t, "tid") && i(r, "rid") == rid) {
                throw new Fail(2041, "您已经举报过了,请等待处理");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", reports.size() + 1);
        r.addProperty("uid", c.uid);
        r.addProperty("rtype", c.param("rtype", "post"));
        r.addProperty("rid", rid);
        r.addProperty("tid", i(t, "tid"));
        r.addProperty("fid", c.intParam("fid", i(t, "fid")));
        r.addProperty("message", reason);
        r.addProperty("dateline", now());
        reports.add(r);
        return r;
    }

    /** Urging review of the user's own thread that waits for it. */
    private JsonElement press(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        if (i(t, "displayorder") != -2) {
            throw new Fail(2050, "该主题不在审核中");
        }
        if (i(posts(t).get(0), "authorid") != c.uid) {
            throw new Fail(2051, "只有作者可以催审");
        }
        t.addProperty("press", i(t, "press") + 1);
        JsonObject data = new JsonObject();
        data.addProperty("press", i(t, "press"));
        return data;
    }

    // ------------------------------------------------------------------ polls and events

    private JsonElement poll(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        JsonObject poll = pollOf(t);
        JsonObject voters = poll.getAsJsonObject("voters");
        Map<Integer, Integer> votes = new HashMap<>();
        int total = 0;
        for (Map.Entry<String, JsonElement> v : voters.entrySet()) {
            for (JsonElement id : v.getValue().getAsJsonArray()) {
                votes.put(id.getAsInt(), votes.containsKey(id.getAsInt()) ? votes.get(id.getAsInt()) + 1 : 1);
                total++;
            }
        }
        JsonArray mine = voters.has(String.valueOf(c.uid)) && c.uid != 0
                ? voters.getAsJsonArray(String.valueOf(c.uid)) : new JsonArray();
        JsonArray options = new JsonArray();
        JsonArray pollvoter = new JsonArray();
        for (JsonElement e : arr(poll, "polloptions")) {
            JsonObject option = e.getAsJsonObject();
            int id = i(option, "polloptionid");
            int n = votes.containsKey(id) ? votes.get(id) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("polloptionid", id);
            o.addProperty("polloption", s(option, "polloption"));
            o.addProperty("votes", n);
            o.addProperty("percent", String.format(Locale.US, "%.2f", total == 0 ? 0.0 : n * 100.0 / total));
            options.add(o);
            if (contains(mine, id)) {
                JsonObject chosen = new JsonObject();
                chosen.addProperty("polloption", s(option, "polloption"));
                pollvoter.add(chosen);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("tid", i(t, "tid"));
        data.addProperty("multiple", i(poll, "multiple"));
        data.addProperty("maxchoices", i(poll, "maxchoices"));
        data.addProperty("expiration", i(poll, "expiration"));
        data.addProperty("server_time", now());
        data.add("polloptions", options);
        data.add("pollvoter", pollvoter);
        return data;
    }

    private JsonElement vote(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        JsonObject poll = pollOf(t);
        if (i(poll, "expiration") != 0 && now() > i(poll, "expiration")) {
            throw new Fail(2071, "投票已经结束");
        }
        JsonObject voters = poll.getAsJsonObject("voters");
        if (voters.has(String.valueOf(c.uid))) {
            throw new Fail(2072, "您已经投过票了");
        }
        JsonArray chosen = new JsonArray();
        for (String id : c.param("pollanswers", "").split(",")) {
            boolean known = false;
            for (JsonElement e : arr(poll, "polloptions")) {
                known |= id.trim().equals(String.valueOf(i(e.getAsJsonObject(), "polloptionid")));
            }
            if (!known || contains(chosen, Integer.parseInt(id.trim()))) {
                throw new Fail(2073, "请选择有效的投票选项");
            }
            chosen.add(Integer.parseInt(id.trim()));
        }
        int max = i(poll, "multiple") == 0 ? 1 : i(poll, "maxchoices");
        if (chosen.size() > max) {
            throw new Fail(2074, "最多只能选择" + max + "项");
        }
        voters.add(String.valueOf(c.uid), chosen);
        return poll(c);
    }

    /** The sign-up form of an event thread, with the user's values when signed up. */
    private JsonElement activity(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        JsonObject activity = event(t);
        JsonObject applies = activity.getAsJsonObject("applies");
        JsonObject mine = c.uid != 0 && applies.has(String.valueOf(c.uid))
                ? applies.getAsJsonObject(String.valueOf(c.uid)) : null;
        JsonArray fields = new JsonArray();
        for (JsonElement e : arr(activity, "fieldids")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            field.addProperty("myvalue", mine == null ? "" : s(mine, s(field, "fieldid")));
            fields.add(field);
        }
        JsonObject data = new JsonObject();
        data.addProperty("tid", i(t, "tid"));
        data.addProperty("is_apply", mine == null ? 0 : 1);
        data.add("fieldids", fields);
        return data;
    }

    private JsonElement apply(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        JsonObject activity = event(t);
        JsonObject applies = activity.getAsJsonObject("applies");
        if (applies.has(String.valueOf(c.uid))) {
            throw new Fail(2081, "您已经报名了");
        }
        JsonObject entry = new JsonObject();
        for (JsonElement e : arr(activity, "fieldids")) {
            JsonObject field = e.getAsJsonObject();
            String value = c.param(s(field, "fieldid"), "").trim();
            if (value.isEmpty()) {
                throw new Fail(2082, s(field, "title") + "不能为空");
            }
            if (field.has("choices")) {
                for (String k : value.split(",")) {
                    boolean known = false;
                    for (JsonElement choice : arr(field, "choices")) {
                        known |= k.equals(s(choice.getAsJsonObject(), "k"));
                    }
                    if (!known) {
                        throw new Fail(2083, s(field, "title") + "的选项无效");
                    }
                }
            }
            entry.addProperty(s(field, "fieldid"), value);
        }
        entry.addProperty("message", c.param("message", ""));
        entry.addProperty("dateline", now());
        applies.add(String.valueOf(c.uid), entry);
        return activity(c);
    }

    private JsonElement cancelApply(Call c) {
        JsonObject t = thread(c.intParam("tid", 0));
        JsonObject applies = event(t).getAsJsonObject("applies");
        if (!applies.has(String.valueOf(c.uid))) {
            throw new Fail(2084, "您还没有报名");
        }
        JsonObject cancel = applies.remove(String.valueOf(c.uid)).getAsJsonObject();
        cancel.addProperty("uid", c.uid);
        cancel.addProperty("tid", i(t, "tid"));
        cancel.addProperty("reason", c.param("message", ""));
        cancels.add(cancel);
        return activity(c);
    }

    private JsonObject pollOf(JsonObject t) {
        JsonObject poll = t.getAsJsonObject("poll");
        if (poll == null) {
            throw new Fail(2070, "该主题不是投票");
        }
        return poll;
    }

    private JsonObject event(JsonObject t) {
        JsonObject activity = t.getAsJsonObject("activity");
        if (activity == null) {
            throw new Fail(2080, "该主题不是活动");
        }
        return activity;
    }

    // ------------------------------------------------------------------ uploads

    private JsonElement upload(Call c) {
        byte[] file = c.file;
        String ext = null;
        if (file != null && file.length > 8) {
            if (file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
                ext = "png";
            } else if (file[0] == (byte) 0xFF && file[1] == (byte) 0xD8) {
                ext = "jpg";
            } else if (file[0] == 'G' && file[1] == 'I' && file[2] == 'F') {
                ext = "gif";
            }
        }
        if (ext == null) {
            throw new Fail(2090, "请上传图片文件");
        }
        String kind = c.param("class", "").replaceAll("[^A-Za-z0-9_]", "");
        String path = (kind.isEmpty() ? "misc" : kind) + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + "/" + c.uid + "_" + (nextUpload++) + "." + ext;
        images.put(IMAGE + path, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", "https://" + IMAGE + path);
        return data;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject thread(int tid) {
        JsonObject t = threads.get(tid);
        if (t == null || i(t, "displayorder") == -1) {
            throw new Fail(2002, "主题不存在或已被删除");
        }
        return t;
    }

    private static List<JsonObject> posts(JsonObject t) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("posts")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject postById(JsonObject t, int pid) {
        for (JsonObject p : posts(t)) {
            if (i(p, "pid") == pid) {
                return p;
            }
        }
        return null;
    }

    /** Sorts newest or biggest first by a key; "lastpost", "replies" and "hot" are worked out. */
    private static void sort(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(value(b), value(a));
            }

            long value(JsonObject t) {
                if ("lastpost".equals(key)) {
                    List<JsonObject> p = posts(t);
                    return i(p.get(p.size() - 1), "timestamp");
                }
                if ("timestamp".equals(key)) {
                    return i(posts(t).get(0), "timestamp");
                }
                if ("replies".equals(key)) {
                    return posts(t).size();
                }
                if ("hot".equals(key)) {
                    return posts(t).size() * 10L + i(t, "views");
                }
                return i(t, key);
            }
        });
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        if (from >= list.size() || from < 0) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + count));
    }

    /** BBCode message to parts: [img]url[/img] become img parts, the text between text parts. */
    private static JsonArray parseMessage(String message) {
        JsonArray parts = new JsonArray();
        Matcher m = IMG.matcher(message);
        int last = 0;
        while (m.find()) {
            addPart(parts, "text", message.substring(last, m.start()).trim());
            addPart(parts, "img", m.group(1).trim());
            last = m.end();
        }
        addPart(parts, "text", message.substring(last).trim());
        return parts;
    }

    private static void addPart(JsonArray parts, String type, String content) {
        if (!content.isEmpty()) {
            JsonObject part = new JsonObject();
            part.addProperty("type", type);
            part.addProperty("content", content);
            parts.add(part);
        }
    }

    private static boolean hasImage(JsonObject p) {
        return !firstImage(p).isEmpty();
    }

    private static String firstImage(JsonObject p) {
        for (JsonElement e : arr(p, "message")) {
            if ("img".equals(s(e.getAsJsonObject(), "type"))) {
                return s(e.getAsJsonObject(), "content");
            }
        }
        return "";
    }

    private static String text(JsonObject p) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : arr(p, "message")) {
            if ("text".equals(s(e.getAsJsonObject(), "type"))) {
                b.append(s(e.getAsJsonObject(), "content"));
            }
        }
        return b.toString();
    }

    private static String shorten(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    private String randomCode(int length) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return b.toString();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String withoutScheme(String url) {
        return url.substring(url.indexOf("://") + 3);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean contains(JsonArray array, int value) {
        return array.contains(new JsonPrimitive(value));
    }

    private static int i(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    // ------------------------------------------------------------------ pages

    private String registerPage(String error) {
        return document("注册", "<form method=\"post\" action=\"/register/index\">"
                + "<p>用户名 <input name=\"username\"></p>"
                + "<p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p>邮箱 <input name=\"email\" type=\"email\"></p>"
                + "<p style=\"color:#c00\">" + escape(error) + "</p>"
                + "<p><button type=\"submit\">注册</button></p></form>");
    }

    private static String document(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static Raw html(String page) {
        return new Raw(200, "text/html; charset=utf-8", StubServer.bytes(page));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
