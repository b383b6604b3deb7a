/*
 * Turns each SDK call into a form-encoded POST to baseUrl plus a fixed path, each sent through a
 * fresh PelriTecHttpClient. Callers supply fields as key/value pairs through form or as a ready
 * Bundle, and each delegate gets the raw body on the main thread.
 */
package com.pelritec.sdk.engine;

import android.content.Context;
import android.os.Bundle;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.utils.PelriTecResourceUtil;

/**
 * The SDK's calls to its server. The base URL is the pelritec_server_url string resource, read at
 * init, so every other call must come after init.
 */
public class PelriTecCore {

    /**
     * Shared so the base URL set by init is seen by every later call.
     */
    private static final PelriTecCore instance = new PelriTecCore();

    /**
     * Stays "" until init. A call made before then posts to a bare path such as "guestLogin",
     * which URL rejects, so its delegate gets the exception text and it reads as code -1.
     */
    private String baseUrl = "";

    public static PelriTecCore instance() {
        return instance;
    }

    public void init(Context context, String productId, PelriTecDelegate.HttpRequestDelegate delegate) {
        // Set before the post, so the init request itself already uses the server URL.
        baseUrl = context.getString(PelriTecResourceUtil.getString(context, "pelritec_server_url"));
        post("init", form("productId", productId), delegate);
    }

    public void guestLogin(String deviceId, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("guestLogin", form("deviceId", deviceId), delegate);
    }

    public void accountLogin(String account, String password, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("accountLogin", form("account", account, "password", password), delegate);
    }

    public void bindAccount(String uid, String account, String password, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("bind", form("uid", uid, "account", account, "password", password), delegate);
    }

    /**
     * Role and action reports; "func" names the report, the other keys are the game's own.
     */
    public void report(Bundle bundle, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("report", bundle, delegate);
    }

    public void createOrder(Bundle bundle, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("order", bundle, delegate);
    }

    public void reportGoogleState(Bundle bundle, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("googlePay", bundle, delegate);
    }

    public void checkVersion(String version, PelriTecDelegate.HttpRequestDelegate delegate) {
        post("version", form("version", version), delegate);
    }

    /**
     * Arguments must alternate key and value. Example: form("uid", "7", "account", "a") gives
     * {uid=7, account=a}. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle form(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private void post(String path, Bundle bundle, PelriTecDelegate.HttpRequestDelegate delegate) {
        // A new client per call, so requests share no connection state.
        new PelriTecHttpClient().postAsync(baseUrl + path, bundle, delegate);
    }
}
