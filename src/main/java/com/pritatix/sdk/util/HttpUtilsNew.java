/*
 * Runs POSTs on a shared thread pool and posts each answer to the main thread. asyncPostJson
 * serialises the params with Gson, and asyncPostNew form-encodes them. Both go through post, which
 * runs request in the background. Any exception there, including a status other than 200, becomes
 * NETWORK_ERROR, so callers see either the body or that text.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.pritatix.sdk.callback.Callable;

/**
 * Asynchronous POSTs. The answer's body reaches the Callable on the main thread; a failed request
 * answers NETWORK_ERROR, which callers test for.
 */
public class HttpUtilsNew {
    public static final String NETWORK_ERROR = "您当前网络不佳，请稍后再试";
    private static final int TIMEOUT_MS = 10000;
    /**
     * The cached pool starts threads as needed, so requests run at the same time and their
     * callbacks can arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callables can touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The params as a JSON body.
     */
    public static void asyncPostJson(String url, Map params, Callable<String> callable) {
        post(url, JsonUtil.getInstance().toJson(params), "application/json;charset=UTF-8", callable);
    }

    /**
     * The params as a form body.
     */
    public static void asyncPostNew(String url, Map params, Callable<String> callable) {
        // Pairs are joined in the map's key order, with null values sent empty: {a=1, b=null}
        // gives "a=1&b=".
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Object key : params.keySet()) {
                    Object value = params.get(key);
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
        } catch (Exception e) {
            // If encoding fails, whatever part of the body was already built is still sent.
            e.printStackTrace();
        }
        post(url, body.toString(), "application/x-www-form-urlencoded;charset=UTF-8", callable);
    }

    private static void post(final String url, final String body, final String contentType, final Callable<String> callable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(url, body, contentType);
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求失败 " + url + "：" + e);
                    // Timeouts, connection errors and bad status codes all collapse into this one
                    // text, so callers can't tell them apart.
                    result = NETWORK_ERROR;
                }
                final String answer = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callable still sends the request; its answer is then dropped.
                        if (callable != null) {
                            callable.call(answer);
                        }
                    }
                });
            }
        });
    }

    private static String request(String url, String body, String contentType) throws Exception {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求 " + url + "：" + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 10 s, so a request that stalls in both phases can take about 20 s
            // before it fails.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than exactly 200, even another 2xx, is thrown and answered as
            // NETWORK_ERROR.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The whole body is buffered in 4 KB reads until end of stream, then decoded as
                // UTF-8.
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                String result = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "返回 " + url + "：" + result);
                return result;
            }
        } finally {
            // Runs on success and on failure, so each request releases its connection.
            connection.disconnect();
        }
    }
}
