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

    private static final PelriTecCore instance = new PelriTecCore();

    private String baseUrl = "";

    public static PelriTecCore instance() {
        return instance;
    }

    public void init(Context context, String productId, PelriTecDelegate.HttpRequestDelegate delegate) {
        baseUrl = context.getString(PelriTecResourceUtil.getString(context, "pelritec_server_url"));
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        post("init", bundle, delegate);
    }

    public void guestLogin(String deviceId, PelriTecDelegate.HttpRequestDelegate delegate) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        post("guestLogin", bundle, delegate);
    }

    public void accountLogin(String account, String password, PelriTecDelegate.HttpRequestDelegate delegate) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("password", password);
        post("accountLogin", bundle, delegate);
    }

    public void bindAccount(String uid, String account, String password, PelriTecDelegate.HttpRequestDelegate delegate) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("account", account);
        bundle.putString("password", password);
        post("bind", bundle, delegate);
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
        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        post("version", bundle, delegate);
    }

    private void post(String path, Bundle bundle, PelriTecDelegate.HttpRequestDelegate delegate) {
        new PelriTecHttpClient().postAsync(baseUrl + path, bundle, delegate);
    }
}
