/*
 * Exercises the app's HTTP client against the stub server: signed GET, PUT and POST after logging
 * in, image upload and download, and refusals of wrong signatures and tokens. It also covers the
 * client's own error codes, connection release and cookie storage. Since the server keeps data
 * across tests, each writing test uses its own user or unique text. setUp runs after
 * AppTestBase.freshApp, so the client and preferences it takes are this test's fresh ones.
 */
package com.evnotra.freezing.http;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.entity.ImageUploadParams;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.HashUtils;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.PreferenceManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.seedit.util.Crypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The app's client (HttpHelper, HttpRequester) against the stub server: each kind of call and the rules they rest on. */
public class StubServerCallsTest extends AppTestBase {

    private Application app;
    private CrazyHttpClient client;
    private PreferenceManager prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = HttpHelper.createClient(app);
        prefs = PreferenceManager.getInstance();
    }

    @Test
    public void loginPostThenGetCarriesTheToken() throws Exception {
        logIn("chuntian");

        // No parameters are sent; only the stored token identifies the user.
        JSONObject me = JsonUtils.getDataObject(client.doGet(ApiUrls.personalUrl, null));

        assertEquals(1003, me.getInt("uid"));
        assertEquals("chuntian", me.getString("username"));
    }

    @Test
    public void signedReplyPutAndLikePostShowInPostList() throws Exception {
        logIn("xiaoyu");
        // nanoTime makes the text unique, since replies from earlier runs stay on the server.
        String text = "回复 " + System.nanoTime();
        ArrayMap<String, String> reply = new ArrayMap<>();
        reply.put("tid", "109");
        reply.put("content", text);
        reply.put("type", "1");
        // The PUT reply gives the new post's pid and floor, used to like it and to query exactly
        // that floor.
        JSONObject added = JsonUtils.getDataObject(client.doPut(ApiUrls.postReplyUrl, reply));
        ArrayMap<String, String> like = new ArrayMap<>();
        like.put("tid", "109");
        like.put("pid", added.getString("pid"));
        String liked = client.doPost(ApiUrls.laudUrl, like);
        assertEquals(liked, 0, JsonUtils.getErrorCode(liked));

        ArrayMap<String, String> query = new ArrayMap<>();
        query.put("tid", "109");
        query.put("tofloor", added.getString("floor"));
        // The first entry from that floor is expected to be the new reply.
        JSONObject floor = JsonUtils.getDataObject(client.doGet(ApiUrls.postListUrl, query)).getJSONArray("data").getJSONObject(0);

        assertEquals(added.getInt("pid"), floor.getInt("pid"));
        assertEquals("xiaoyu", floor.getString("author"));
        assertEquals(text, floor.getJSONArray("message").getJSONObject(0).getString("content"));
        // Both counts are 1 because the reply is new and only this test liked it.
        assertEquals(1, floor.getInt("useful"));
        assertEquals(1, floor.getInt("myuseful"));
    }

    @Test
    public void uploadedImageIsServedAtItsUrl() throws Exception {
        logIn("banzhu");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG built with ImageIO on the JVM, apart from Android's bitmap code.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        File file = new File(app.getCacheDir(), "up.png");
        Files.write(file.toPath(), png.toByteArray());

        String result = client.doPostImage(ApiUrls.uploadUrl, file.getPath(), ImageUploadParams.getBBSImageUploadParams());
        String url = JsonUtils.getDataObject(result).getString("url");

        // the way the app's image loader fetches it
        try (InputStream in = new BaseImageDownloader(app).getStream(url, null)) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, where the > 0 test stops.
            for (int n; (n = in.read(buf)) > 0; ) {
                served.write(buf, 0, n);
            }
            // Byte equality shows the server returns the file unchanged.
            assertArrayEquals(png.toByteArray(), served.toByteArray());
        }
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        // the token's user is xiaoyu, the signature names another uid
        logIn("xiaoyu");
        // The uid now differs from the token's owner while the token stays the same.
        prefs.setUid(1004);
        ArrayMap<String, String> like = new ArrayMap<>();
        like.put("tid", "102");
        assertEquals(1011, JsonUtils.getErrorCode(client.doPost(ApiUrls.laudUrl, like)));

        // a signature made over other fields than those sent
        String signature = Crypt.encode(HashUtils.hash("tid=103") + "_" + DateUtil.todayEpochSeconds() + "_0");
        // Sent with a plain OkHttpClient, so nothing re-signs it; the body carries account and
        // password, not the signed tid.
        Request forged = new Request.Builder().url(ApiUrls.loginUrl + "seedit_signature=" + signature)
                .post(new FormBody.Builder().add("account", "xiaoyu").add("password", "123456").build()).build();
        try (Response response = new OkHttpClient().newCall(forged).execute()) {
            assertEquals(1011, JsonUtils.getErrorCode(response.body().string()));
        }
    }

    @Test
    public void missingOrForeignTokenGoesToOnErrorWithoutToast() {
        // An empty token and a well-formed token unknown to the server, each expected to give its
        // own error code.
        for (String token : Arrays.asList("", "0123456789abcdef0123456789abcdef")) {
            prefs.setAccessToken(token);
            List<Integer> errors = new ArrayList<>();
            // done[0] marks onSuccess, and done[1] marks onFinally, which the wait polls.
            boolean[] done = new boolean[2];
            new HttpRequester(null).execute(app, new DefaultStringCallback() {
                @Override
                public String requestHttp() {
                    return HttpHelper.createClient(app).doGet(ApiUrls.personalUrl, null);
                }

                @Override
                public void onSuccess(String response) {
                    done[0] = true;
                }

                @Override
                public boolean onError(int code, String msg) {
                    errors.add(code);
                    return false;
                }

                @Override
                public void onFinally() {
                    done[1] = true;
                }
            });
            waitFor(() -> done[1]);

            // Exactly one onError call per round, with the code chosen by which token was sent.
            assertEquals(Arrays.asList(token.isEmpty() ? 1000 : 8002), errors);
            assertFalse(done[0]);
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void unreachableHostGivesTheClientsCodes() {
        // a name the hosts file does not map, and a mapped address where nothing listens
        assertEquals(1702, JsonUtils.getErrorCode(client.doGet("http://nohost.prod.example/x.json?", null)));
        assertEquals(-1, JsonUtils.getErrorCode(client.doGet("http://localhost:9/x.json?", null)));
    }

    /** A success reply that the callback can't parse goes to onError as a server error, not to onSuccess with null. */
    @Test
    public void unparsableSuccessGoesToOnError() {
        logIn("chuntian");
        List<Object> calls = new ArrayList<>();
        // The personal reply carries an object with uid and username, which cannot become an
        // Integer.
        new HttpRequester(null).execute(app, new GsonRequestCallBack<Integer>() {
            @Override
            public String requestHttp() {
                return HttpHelper.createClient(app).doGet(ApiUrls.personalUrl, null);
            }

            @Override
            public Type responseType() {
                return Integer.class;
            }

            @Override
            public void onSuccess(Integer uid) {
                calls.add("success");
            }

            @Override
            public boolean onError(int code, String msg) {
                calls.add(code);
                return true;
            }
        });
        // The wait ends on the first callback, and the list must then hold only 1705.
        waitFor(() -> !calls.isEmpty());
        assertEquals(Arrays.asList(1705), calls);
    }

    /** A failed call (404) gives its connection back to the pool. */
    @Test
    public void failedCallReleasesItsConnection() {
        assertEquals(1404, JsonUtils.getErrorCode(client.doGet("http://bbs.prod.example/restful/none.json?", null)));
        // Reads the private OkHttpClient of the OkHttpRequestClient singleton.
        OkHttpClient http = ReflectionHelpers.getField(OkHttpRequestClient.getInstance(app), "okHttpClient");
        // One idle connection: the connection used for the 404 is back in the pool.
        assertEquals(1, http.connectionPool().idleConnectionCount());
    }

    /** A cookie a server sets (the stub sets none, so the jar gets it as OkHttp hands it over) goes back on later calls to that host, and is kept encrypted, never the same twice. */
    @Test
    public void cookieGoesBackToItsHostAndIsStoredEncrypted() {
        CookieJar jar = ReflectionHelpers.<OkHttpClient>getField(OkHttpRequestClient.getInstance(app), "okHttpClient").cookieJar();
        // The __time values give two distinct URLs, on the login host and on the personal host,
        // checking that the cookie crosses from one call to a later one.
        HttpUrl login = HttpUrl.get(ApiUrls.loginUrl + "__time=1");
        SharedPreferences config = app.getSharedPreferences("config.ini", Context.MODE_PRIVATE);
        List<String> stored = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Saved twice with the same cookie; each save rewrites the sessionCookieName entry in
            // config.ini.
            jar.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "sid=abc123")));
            stored.add(config.getString("sessionCookieName", ""));
        }
        assertFalse(stored.get(0).isEmpty());
        // Different stored strings for the same cookie show that the stored form changes on each
        // save.
        assertNotEquals(stored.get(0), stored.get(1));
        assertEquals("abc123", jar.loadForRequest(HttpUrl.get(ApiUrls.personalUrl + "__time=2")).get(0).value());
    }
}
