// Stand-in for the com.startobj utility library (not served by any registry): HTTP(S) GET and form POST off the main
// thread, answers delivered on the main thread.
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SOHttpConnection {
    private static final String TAG = "SOHttpConnection";
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SOHttpConnection");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * GETs {@code params.getUrl()} with the parameters as its query string. On the main thread, calls
     * onSuccess(body) for HTTP 200, onCodeError for another status, onHttpError(ex, false) when the request
     * fails, then always onFinished.
     */
    public static void get(Context context, SORequestParams params, SOCallBack.SOCommonCallBack<String> callBack) {
        request("GET", params, callBack);
    }

    /** As {@link #get}, but POSTs the parameters as a form body, so they stay out of the URL. */
    public static void post(Context context, SORequestParams params, SOCallBack.SOCommonCallBack<String> callBack) {
        request("POST", params, callBack);
    }

    private static void request(final String method, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                SOCallBack.CodeErrorException codeError = null;
                Throwable httpError = null;
                HttpURLConnection conn = null;
                try {
                    String query = params.getParamsStr();
                    String url = params.getUrl();
                    boolean post = method.equals("POST");
                    if (!post && query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
                    Log.d(TAG, method + " " + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    if (post) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(query.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    } else {
                        String reason = conn.getResponseMessage();
                        codeError = new SOCallBack.CodeErrorException("HTTP " + code + (reason == null ? "" : " " + reason));
                    }
                } catch (Throwable t) {
                    httpError = t;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final String fBody = body;
                final SOCallBack.CodeErrorException fCodeError = codeError;
                final Throwable fHttpError = httpError;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (fHttpError != null) callBack.onHttpError(fHttpError, false);
                            else if (fCodeError != null) callBack.onCodeError(fCodeError);
                            else callBack.onSuccess(fBody);
                        } finally {
                            callBack.onFinished();
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
