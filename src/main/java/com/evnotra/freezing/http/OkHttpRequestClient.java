/*
 * Performs the app's HTTP calls through one shared OkHttp client and returns every outcome as a
 * string. getInstance lazily builds a single instance. Its client has fixed timeouts, a host-keyed
 * cookie jar and an interceptor that stamps each request with common query parameters, the stored
 * access token, a GET timestamp, an https scheme and a User-Agent. The do* methods shape the URL
 * and body, then funnel into execute, which runs the call synchronously and turns transport,
 * status and format failures into an error JSON string. The PreferenceManager singleton is shared
 * state: it supplies the uid and token and receives the encrypted session cookie.
 */
package com.evnotra.freezing.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evnotra.freezing.entity.ImageUploadParams;
import com.evnotra.freezing.util.AesUtil;
import com.evnotra.freezing.util.Constant;
import com.evnotra.freezing.util.DateUtil;
import com.evnotra.freezing.util.HashUtils;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.TextSpanUtils;
import com.seedit.util.Crypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

class OkHttpRequestClient implements CrazyHttpClient {

    private static final String TAG = "OkHttpRequestClient";
    private PreferenceManager tokenStore;
    private OkHttpClient okHttpClient;
    /**
     * Created by the first getInstance call; every later call returns it and ignores the context
     * it is given.
     */
    private static OkHttpRequestClient instance;

    static OkHttpRequestClient getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpRequestClient(context.getApplicationContext());
        }
        return instance;
    }

    private OkHttpRequestClient(Context appContext) {
        this.tokenStore = PreferenceManager.getInstance();
        okHttpClient = buildClient(appContext, tokenStore);
    }

    private OkHttpClient buildClient(Context appContext, PreferenceManager tokenStore) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor is added as an application interceptor, so it runs once per call before
        // OkHttp's own cookie and network handling, which therefore see the rewritten https URL.
        builder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(new PersistentCookieJar(tokenStore))
                .addInterceptor(new AuthParamsInterceptor(appContext, tokenStore));
        return builder.build();
    }

    @Override
    public String doGet(@NonNull String url, @Nullable Map<String, String> body) {
        // Parameters go into the query unsigned; the logged URL predates the interceptor, so it
        // lacks the token and common parameters.
        String finalUrl = buildUrl(url, body);
        com.orhanobut.logger.Logger.d("doGet()-------->" + finalUrl);
        Request request = new Request.Builder().url(finalUrl).get().build();
        return execute(request);
    }


    @Override
    public String doPost(String url, Map<String, String> body) {
        // The body map is used twice: hashed into the signature parameter on the URL and sent as
        // the form body. Both walk the same map, so the hashed order matches the sent order as
        // long as the map is not changed in between.
        String finalUrl = buildUrl(url, buildSignedParams(body));
        com.orhanobut.logger.Logger.d("doPost()--------->" + finalUrl);
        Request request = new Request.Builder().url(finalUrl).post(buildFormBody(body)).build();
        return execute(request);
    }

    @Override
    public String doPut(String url, Map<String, String> body) {
        String finalUrl = buildUrl(url, buildSignedParams(body));
        Request request = new Request.Builder().url(finalUrl).put(buildFormBody(body)).build();
        return execute(request);
    }


    @Override
    public String doDelete(String url, Map<String, String> body) {
        String finalUrl = buildUrl(url, body);
        Request request = new Request.Builder().url(finalUrl).delete().build();
        return execute(request);
    }


    @Override
    public String doPostImage(String url, String path, ImageUploadParams params) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The file is read only when OkHttp writes the body inside execute, so a missing path
        // surfaces there as an IOException and, through errorCodeFor, as code -1.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), new File(path));
        builder.addFormDataPart("file", "upload.jpg", body);
        return postMultipart(url, builder, params);
    }

    @Override
    public String doPostImage(String url, Bitmap bitmap, ImageUploadParams params) {
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null bitmap adds no file part; otherwise the image is JPEG-encoded at quality 90
            // entirely in memory before upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] bytes = baos.toByteArray();
            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
            multiBuilder.addFormDataPart("file", "upload.jpg", body);
        }
        return postMultipart(url, multiBuilder, params);
    }


    /**
     * Uses the URL as given, with no buildUrl or signature, though the interceptor still adds
     * common parameters and the token. A null bitmap together with null params leaves no parts,
     * and OkHttp's build then throws IllegalStateException, outside execute's IOException
     * handling.
     */
    private String postMultipart(String url, MultipartBody.Builder multiBuilder, ImageUploadParams params) {
        if (params != null) {
            multiBuilder.addFormDataPart("class", params.classType);
            if (!TextUtils.isEmpty(params.forcename)) {
                multiBuilder.addFormDataPart("forcename", params.forcename);
            }
            if (!TextUtils.isEmpty(params.authkey)) {
                multiBuilder.addFormDataPart("authkey", params.authkey);
            }
            if (!TextUtils.isEmpty(params.callback)) {
                multiBuilder.addFormDataPart("callback", params.callback);
            }
        }
        multiBuilder.setType(MultipartBody.FORM);
        Request request = new Request.Builder().url(url).post(multiBuilder.build()).build();

        return execute(request);
    }

    /**
     * Blocks the calling thread, so callers must be off the Android main thread. It returns the
     * body whenever that body is JSON, even if errorCode was set, and otherwise returns an error
     * JSON built from errorCode.
     */
    private String execute(Request request) {
        int errorCode = 0;
        String body = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            // A missing or different bz-header only sets a provisional code, which a non-success
            // status overwrites. Example: status 200, an HTML body and no header yields the
            // NO_HEADER_EXISTS message rather than a data-format report.
            if ((!"bz".equalsIgnoreCase(response.header("bz-header", "")))) {
                errorCode = Constant.HTTP_ERROR_CODE.NO_HEADER_EXISTS;
            }
            if (!response.isSuccessful()) {
                // Statuses are offset by 1000, so 404 becomes 1404; the body is never read on this
                // branch, so the server's error text is discarded.
                errorCode = 1000 + response.code();
                response.close();
                if (response.code() >= 500 || response.code() == 403) {
                    // http 5xx server error
                    reportHttpError(request.url().toString(), response.code());
                }
            } else {
                body = response.body().string();
                com.orhanobut.logger.Logger.d("response: " + body);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = errorCodeFor(e);
        }
        // a response without error that is not JSON counts as a server error
        boolean responseNotJson = !JsonUtils.isJson(body);
        // Only a call with no earlier error is reported as a data-format failure, so the report
        // never replaces a header, status or IO error code.
        if (errorCode == 0 && responseNotJson) {
            errorCode = Constant.HTTP_ERROR_CODE.DATA_FORMAT_ERROR;
            reportError(request.url().toString(), Constant.HTTP_ERROR_CODE.DATA_FORMAT_ERROR, TextSpanUtils.nullToEmpty(body));
        }

        if (errorCode != 0 && responseNotJson) {
            return JsonUtils.buildErrorJson(errorCode, getErrorMessage(errorCode));
        }

        return body;
    }

    /**
     * Both the Apache connect-timeout exception and a socket timeout map to CONNECT_TIMEOUT; any
     * other IOException, such as a refused connection or a missing upload file, becomes -1.
     */
    private int errorCodeFor(IOException e) {
        if (e instanceof ConnectTimeoutException ||
                e instanceof SocketTimeoutException) {
            return Constant.HTTP_ERROR_CODE.CONNECT_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return Constant.HTTP_ERROR_CODE.UNKNOWN_HOST;
        }
        return -1;
    }

    private void reportHttpError(String url, int code) {
    }

    private void reportError(String url, int errorCode, String response) {
    }

    /**
     * NO_HEADER_EXISTS and UNKNOWN_HOST share the network-check message, and any code not listed
     * falls to the default message.
     */
    private String getErrorMessage(int code) {
        String msg;
        switch (code) {
            case Constant.HTTP_ERROR_CODE.NO_HEADER_EXISTS:
                msg = "网络异常，请确认网络连接正常!";
                break;
            case Constant.HTTP_ERROR_CODE.UNKNOWN_HOST:
                msg = "网络异常，请确认网络连接正常!";
                break;
            case Constant.HTTP_ERROR_CODE.NOHTTP_RESPONSE:
                msg = "服务器暂时负荷过重，请稍后重试!";
                break;
            case Constant.HTTP_ERROR_CODE.DATA_FORMAT_ERROR:
                msg = "服务器异常，请反馈给造造!";
                break;
            case Constant.HTTP_ERROR_CODE.CONNECT_TIMEOUT:
                msg = "请求服务器超时，请确认网络连接正常或反馈给造造!";
                break;
            default:
                msg = "对不起,发生未知错误!";
                break;
        }
        return msg;
    }

    /**
     * Fields follow the map's iteration order, the same order buildSignedParams hashed for doPost
     * and doPut; a null map yields an empty form body.
     */
    private FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                bodyBuilder.add(key, value);
            }
        }
        return bodyBuilder.build();
    }

    /**
     * A '?' past index 0 counts as an existing query. 'x/list.json?' plus {a=1, b=2} gives
     * 'x/list.json?a=1&b=2'; 'x/list.json?fid=5' continues with '&a=1&b=2'; 'x/upload.php' gets
     * '?a=1&b=2'. The trailing '&' is trimmed. Values are form-encoded with the platform charset,
     * keys are appended raw, and a null or empty map returns url unchanged.
     */
    private String buildUrl(String url, Map<String, String> params) {
        if (params != null && params.size() > 0) {
            boolean appendGap = false;
            boolean appendFirst = false;
            StringBuilder urlBuilder = new StringBuilder();
            if (url.lastIndexOf("?") > 0) {
                if (!url.endsWith("?")) {
                    appendGap = true;
                }
            } else {
                appendFirst = true;
            }
            if (appendFirst) {
                urlBuilder.append("?");
            }
            if (appendGap) {
                urlBuilder.append("&");
            }
            for (String key : params.keySet()) {
                String value = params.get(key);
                urlBuilder.append(key)
                        .append("=").append(URLEncoder.encode(value)).append("&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            url += urlBuilder.toString();
        }
        return url;
    }


    /**
     * Builds the seedit_signature parameter from the given params.
     *
     * @param params 参数列表
     */
    private ArrayMap<String, String> buildSignedParams(Map<String, String> params) {
        // Joins key=value pairs with '&' in iteration order, encoding values with spaces as %20
        // but leaving keys raw, then drops the leading '&': {a='x y', b='1'} becomes
        // 'a=x%20y&b=1'. The hash of that string, the DateUtil epoch value and the stored uid are
        // joined with '_' and encoded by Crypt. Parameters the interceptor adds later are not
        // covered.
        ArrayMap<String, String> signedParams = new ArrayMap<>();
        StringBuilder encoded = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                encoded.append("&").append(key).append("=");
                String value = params.get(key);
                value = URLEncoder.encode(value).replaceAll("\\+", "%20");
                encoded.append(value);
            }
            encoded.replace(0, 1, "");
        }
        int uid = tokenStore.getUid();
        long epochSecond = DateUtil.todayEpochSeconds();
        String signStr = HashUtils.hash(encoded.toString()) + "_" + epochSecond + "_" + uid;
        signedParams.put("seedit_signature", Crypt.encode(signStr));
        return signedParams;
    }


    private ArrayMap<String, String> buildCommonParams(Context appContext) {
        ArrayMap<String, String> commonParams = new ArrayMap<>(3);
        commonParams.put("__p", "eggfreezing");
        commonParams.put("__t", "a");
        commonParams.put("__v", KeyboardUtil.getAppVersionName(appContext));
        return commonParams;
    }

    private class AuthParamsInterceptor implements Interceptor {

        private PreferenceManager tokenStore;
        private ArrayMap<String, String> commonParams;
        private String userAgent;

        /**
         * Common parameters and the User-Agent are computed once here; only the token is read per
         * request, so a new login takes effect on the next call.
         */
        AuthParamsInterceptor(Context appContext, PreferenceManager tokenStore) {
            this.tokenStore = tokenStore;
            this.commonParams = buildCommonParams(appContext);
            this.userAgent = HttpHelper.userAgent(appContext, "");
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl.Builder baseUrlBuilder = request.url().newBuilder();

            // add common request params
            for (String key : commonParams.keySet()) {
                String value = commonParams.get(key);
                // setQueryParameter replaces any same-named parameter, so these values win over
                // ones passed by callers.
                baseUrlBuilder.setQueryParameter(key, value);
            }
            //add access_token
            String token = tokenStore.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                baseUrlBuilder.setQueryParameter("access_token", token);
            }
            //add time stamp
            if ("GET".equalsIgnoreCase(request.method())) {
                baseUrlBuilder.setQueryParameter("__time", "" + System.currentTimeMillis() / 1000);
            }

            Request.Builder builder = request.newBuilder();

            // 添加https 请求
            if (!request.url().isHttps()) {
                // Every plain http URL, including the http hosts in ApiUrls, is sent as https.
                baseUrlBuilder.scheme("https");
            }
            HttpUrl urlWithParams = baseUrlBuilder.build();
            // keep the access token out of the log
            HttpUrl loggedUrl = urlWithParams.newBuilder().removeAllQueryParameters("access_token").build();
            com.orhanobut.logger.Logger.d("method:" + request.method() + ";final Url: " + loggedUrl.toString());
            builder.url(urlWithParams);
            builder.header("User-Agent", userAgent);
            return chain.proceed(builder.build());
        }
    }

    /**
     * Cookies are kept in memory keyed by host, so loadForRequest returns them for any later URL
     * on the same host, whatever its path or query (GET adds a fresh __time each time).
     */
    private class PersistentCookieJar implements CookieJar {

        private final ArrayMap<String, List<Cookie>> cookieStorage = new ArrayMap<>();
        private PreferenceManager tokenStore;


        PersistentCookieJar(PreferenceManager tokenStore) {
            this.tokenStore = tokenStore;
        }


        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Each response replaces the host's whole list, so cookies saved from an earlier
            // response on that host are dropped even when the new response sets only one.
            cookieStorage.put(url.host(), cookies);
            for (Cookie cookie : cookies) {
                if (!TextUtils.isEmpty(cookie.name())) {
                    // Each named cookie is written with a fixed domain attribute, encrypted
                    // through AesUtil and passed to setSessionCookieName in turn; a failure is
                    // printed and the loop moves on to the next cookie.
                    String cookieStr = cookie.name() + "=" + cookie.value() + ";domain=.prod.example";
                    try {
                        // persist the encrypted cookie
                        tokenStore.setSessionCookieName(AesUtil.encrypt("aa", cookieStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Only the in-memory map is consulted; the encrypted copy in tokenStore is never read
            // here, so a new instance starts with no cookies.
            List<Cookie> cookies = cookieStorage.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    }


}
