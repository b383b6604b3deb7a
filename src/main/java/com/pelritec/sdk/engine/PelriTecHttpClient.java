/*
 * Sends one POST per call on its own thread, with the Bundle encoded as an
 * application/x-www-form-urlencoded body. The raw UTF-8 response text, or the exception's text on
 * any failure, goes to the delegate on the main thread.
 */
package com.pelritec.sdk.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelritec.sdk.PelriTecDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PelriTecHttpClient {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the bundle form-encoded on a background thread; the delegate always runs on the main
     * thread, also when the request itself fails.
     */
    public void postAsync(final String url, final Bundle bundle, final PelriTecDelegate.HttpRequestDelegate delegate) {
        // Each request gets its own thread, so the caller's thread never blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // Failures include timeouts and HTTP error statuses, since getInputStream
                    // throws on an error status.
                    body = post(url, bundle);
                } catch (Exception e) {
                    // Not JSON, so PelriTecDataJson reads it as a failed result carrying the error.
                    body = String.valueOf(e);
                }
                final PelriTecResponseJson responseJson = new PelriTecResponseJson(body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onComplete(responseJson);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Bundle bundle) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Null values are left out of the form entirely.
            if (value == null) {
                continue;
            }
            // Example: {a=1, b="x y"} encodes as a=1&b=x+y, because URLEncoder turns a space into
            // +.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 10 seconds, which ends in the failure path.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            // Reads in 4096-byte chunks until read reports end of stream.
            for (int n; (n = in.read(bytes)) > 0; ) {
                buffer.write(bytes, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            // Disconnects once the body has been read or the read has failed.
            connection.disconnect();
        }
    }
}
