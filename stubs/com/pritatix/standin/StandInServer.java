package com.pritatix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's servers (login/account, activities, reports), which are not part of
 * this build: one HTTP server on loopback, at the port of the SDK config's loginUrl. Each path is
 * answered by an Api registered here, from the request and from what earlier requests stored.
 * Answers are {"status","message","data"}, data AES-encrypted as the SDK expects.
 */
public class StandInServer {
    /** Answers one request: its params (JSON or form body) in, the response body (text or bytes) out. */
    public interface Api {
        Object handle(Map<String, Object> params) throws Exception;
    }

    private static StandInServer sInstance;
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final Map<String, Api> mApis = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> mKept = new ConcurrentHashMap<>();
    private final AtomicInteger mOpen = new AtomicInteger();

    /**
     * Starts the server once per process (the SDK config must be loaded) and returns it.
     */
    public static synchronized StandInServer start() throws Exception {
        if (sInstance == null) {
            int port = URI.create(PropertiesUtil.getPropertiesValue("loginUrl")).getPort();
            sInstance = new StandInServer(port);
        }
        return sInstance;
    }

    private StandInServer(int port) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        ReportApi.register(this);
        AccountApi.register(this);
        RefinedApi.register(this);
        mServer.start();
    }

    /** Answers the path with the Api from now on; returns the one it replaces (null when none). */
    public Api register(String path, Api api) {
        return mApis.put(path, api);
    }

    /** Keeps each body posted to the path whole (nothing decodes it); the answer is empty. */
    public void keep(String path, List<byte[]> bodies) {
        mKept.put(path, bodies);
    }

    /** Requests received and not yet answered. */
    public int openRequests() {
        return mOpen.get();
    }

    private void serve(HttpExchange exchange) {
        mOpen.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Api api = mApis.get(path);
            byte[] request;
            try (InputStream in = exchange.getRequestBody()) {
                request = in.readAllBytes();
            }
            int code = 200;
            Object body = "";
            if (mKept.containsKey(path)) {
                mKept.get(path).add(request);
            } else if (api == null) {
                code = 404;
            } else {
                body = api.handle(params(request));
            }
            byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
            mOpen.decrementAndGet();
        }
    }

    private static Map<String, Object> params(byte[] request) throws Exception {
        String body = new String(request, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            return json == null ? new HashMap<>() : json;
        }
        Map<String, Object> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** The text of a param, "" when missing. */
    public static String text(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** An answer whose data is the JSON of the given object, encrypted; no data when null. */
    public static String answer(int status, String message, Object data) throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        body.put("data", data == null ? "" : encrypt(data instanceof String ? (String) data : GSON.toJson(data)));
        return GSON.toJson(body);
    }

    public static String ok(Object data) throws Exception {
        return answer(0, "success", data);
    }

    public static String fail(int status, String message) throws Exception {
        return answer(status, message, null);
    }

    /** The server's side of the data field (see AesUtil). */
    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = PropertiesUtil.getPropertiesValue(AesUtil.KEY).getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
