// Stand-in for the forum's servers (stubs/server), not the real service: see stubs/server/README.md.
package stubserver;

import com.evnotra.freezing.util.HashUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seedit.util.Crypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the forum's servers (stubs/server). The app's hosts (stubs/hosts, through
 * -Djdk.net.hosts.file) all point at 127.0.0.1, where this HTTPS server answers on port 443 with
 * the certificate in keystore.jks; truststore.jks (-Djavax.net.ssl.trustStore) makes the app
 * trust it. This class is the transport: it parses each request, checks access_token and
 * seedit_signature, and wraps what {@link Forum} returns in the {error_code, error_message, data}
 * envelope with the "bz-header: bz" marker the app's client requires. The folder holding
 * keystore.jks and data.json is stubs/server, or the system property "stubserver.dir".
 */
public final class StubServer {

    /** System property that marks the server as running in this JVM, whatever class loader asks. */
    private static final String RUNNING = "stubserver.running";
    private static final long DAY_SECONDS = 24 * 60 * 60;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpsServer server;
    private static Forum forum;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void start() {
        if (server != null || System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
            forum = new Forum(new File(dir, "data.json"));
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "keystore.jks"))));
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.bind(new InetSocketAddress(System.getProperty("stub.addr", "127.0.0.1"), 443), 50);
            // The dispatcher thread inherits daemon status from the thread that starts it, so a
            // JVM whose own work is done is not held open by the server.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty(RUNNING, "true");
        } catch (BindException e) {
            throw new IllegalStateException("port 443 on 127.0.0.1 is taken (another stub server?)", e);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        // The JDK's own provider, even when a test has put another TLS provider first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        initWithJdkProviders(ctx);
        return ctx;
    }

    /**
     * The server's TLS is the JDK's, while the app's client under Robolectric puts Conscrypt ahead
     * of the JDK's crypto providers. The JDK's TLS classes set up their tables (named groups,
     * signature schemes) once, from whichever provider comes first at that moment, and Conscrypt
     * cannot give them every curve they ask for: so they are set up here with the providers ahead
     * of the JDK's own set aside for that moment. And the key exchange is kept to the NIST
     * curves, which either provider can serve (X25519 key pairs made through Conscrypt fail).
     */
    private static void initWithJdkProviders(SSLContext ctx) {
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if ("SUN".equals(p.getName())) {
                break;
            }
            ahead.add(p);
        }
        for (Provider p : ahead) {
            Security.removeProvider(p.getName());
        }
        try {
            ctx.createSSLEngine();
        } finally {
            for (int k = 0; k < ahead.size(); k++) {
                Security.insertProviderAt(ahead.get(k), k + 1);
            }
        }
    }

    /** One request, as the endpoints see it. */
    static final class Call {
        String method;
        String host;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        /** Form fields in the order they were sent (the signature is computed over this order). */
        final List<String[]> form = new ArrayList<>();
        /** Query and form (or multipart fields) together; the form wins on a clash. */
        final Map<String, String> params = new LinkedHashMap<>();
        boolean multipart;
        byte[] file;
        String fileName;
        /** The signed-in user, 0 when the call carries no access_token. */
        int uid;

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** An answer with a non-zero error_code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope: a page or an image. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Call call = read(ex);
            Raw raw = forum.page(call);
            if (raw != null) {
                send(ex, raw.status, raw.type, raw.body);
                return;
            }
            Forum.Endpoint endpoint = forum.endpoint(call);
            if (endpoint == null) {
                send(ex, 404, "text/plain; charset=utf-8", bytes("not found: " + call.host + "/" + call.path));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(answer(call, endpoint))));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Runs the checks every call goes through, then the endpoint, and builds the envelope. */
    private static JsonObject answer(Call call, Forum.Endpoint endpoint) {
        JsonObject env = new JsonObject();
        try {
            String token = call.query.get("access_token");
            if (token != null && !token.isEmpty()) {
                Integer uid = forum.uidForToken(token);
                if (uid == null) {
                    throw new Fail(8002, "登录已失效,请重新登录");
                }
                call.uid = uid;
            }
            // Image uploads (multipart) are the only writes the client sends unsigned.
            if (("POST".equals(call.method) || "PUT".equals(call.method)) && !call.multipart) {
                checkSignature(call);
            }
            if (endpoint.needsUser && call.uid == 0) {
                throw new Fail(1000, "请先登录");
            }
            JsonElement data = endpoint.action.run(call);
            env.addProperty("error_code", 0);
            env.addProperty("error_message", "");
            env.add("data", data);
        } catch (Fail f) {
            env.addProperty("error_code", f.code);
            env.addProperty("error_message", f.getMessage());
        }
        return env;
    }

    /**
     * The client signs the form fields in the order it sends them: "k=v" pairs joined by "&",
     * values URL-encoded with "%20" for spaces, then Crypt.encode(HashUtils.hash(pairs) + "_" +
     * epoch seconds + "_" + uid). The pairs are rebuilt here with the same encoder the client uses
     * (the JVM's default charset), the signature is decoded, and the hash, the time (within a
     * day) and the uid (the token's user, or 0) must all agree.
     */
    @SuppressWarnings("deprecation")
    private static void checkSignature(Call call) {
        String signature = call.query.get("seedit_signature");
        if (signature == null || signature.isEmpty()) {
            throw new Fail(1011, "缺少签名");
        }
        StringBuilder pairs = new StringBuilder();
        for (String[] field : call.form) {
            if (pairs.length() > 0) {
                pairs.append('&');
            }
            pairs.append(field[0]).append('=').append(URLEncoder.encode(field[1]).replaceAll("\\+", "%20"));
        }
        String[] parts;
        try {
            parts = Crypt.decode(signature).split("_");
        } catch (Exception e) {
            throw new Fail(1011, "签名错误");
        }
        boolean ok = parts.length == 3 && parts[0].equals(HashUtils.hash(pairs.toString()));
        if (ok) {
            try {
                long epoch = Long.parseLong(parts[1]);
                int uid = Integer.parseInt(parts[2]);
                ok = Math.abs(System.currentTimeMillis() / 1000 - epoch) <= DAY_SECONDS
                        && (uid == 0 || uid == call.uid);
            } catch (NumberFormatException e) {
                ok = false;
            }
        }
        if (!ok) {
            throw new Fail(1011, "签名错误");
        }
    }

    private static Call read(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod().toUpperCase();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase();
        call.host = host.indexOf(':') >= 0 ? host.substring(0, host.indexOf(':')) : host;
        String path = ex.getRequestURI().getRawPath();
        call.path = decode(path.startsWith("/") ? path.substring(1) : path);
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String[] kv : pairs(rawQuery)) {
            call.query.put(kv[0], kv[1]);
        }
        call.params.putAll(call.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String[] kv : pairs(new String(body, "UTF-8"))) {
                call.form.add(kv);
                call.params.put(kv[0], kv[1]);
            }
        } else if (type.startsWith("multipart/form-data")) {
            call.multipart = true;
            readMultipart(call, body, type);
        }
        return call;
    }

    private static List<String[]> pairs(String raw) {
        List<String[]> list = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return list;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            list.add(new String[]{decode(k), decode(v)});
        }
        return list;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: the part named "file" carries the upload, the others are fields. */
    private static void readMultipart(Call call, byte[] body, String type) throws IOException {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        byte[] delimiter = bytes("--" + boundary);
        byte[] headEnd = bytes("\r\n\r\n");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int head = indexOf(body, headEnd, start);
            int next = indexOf(body, delimiter, start);
            if (head < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, head - start, "UTF-8");
            int contentStart = head + headEnd.length;
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                call.file = content;
                call.fileName = fileName;
            } else if (name != null) {
                call.params.put(name, new String(content, "UTF-8"));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("bz-header", "bz");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
