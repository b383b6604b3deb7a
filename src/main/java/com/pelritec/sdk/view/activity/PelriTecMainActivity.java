/*
 * Shows the SDK's account screen, built from layout and ids looked up by name, and reads the
 * action from the intent, binding when none is given. Submitting sends the typed account and
 * password to PelriTecCore; one shared delegate toasts the server's message and, on success,
 * replaces PelriTecConfig.user with the returned user. After a bind the header is redrawn and the
 * screen stays; after a login callBack hears the login message and the screen closes. callBack is
 * static and must be set before a login can succeed, since the delegate calls it directly.
 */
package com.pelritec.sdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecUser;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseActivity;

/**
 * The SDK's account screen. Action 102 binds the logged-in account to the typed account and
 * password; action 101 logs in with them and hands the new login message to callBack.
 */
public class PelriTecMainActivity extends PelriTecBaseActivity {

    /**
     * Any action value other than ACTION_BIND gets the login label and sends a login request.
     */
    public static final int ACTION_LOGIN = 101;

    /**
     * Also the value used when the intent carries no action extra.
     */
    public static final int ACTION_BIND = 102;

    /**
     * Hears a successful account login (action 101) with code 4 and the new login message.
     */
    public static IPelriTecCallBack callBack;

    /**
     * Header line with the current uid, its first bind channel and, when given, the role.
     */
    private TextView infoTv;

    private EditText accountEt;

    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PelriTecResourceUtil.getLayout(this, "cx_activity_main_layout"));
        infoTv = findViewById(PelriTecResourceUtil.getId(this, "cx_main_info"));
        accountEt = findViewById(PelriTecResourceUtil.getId(this, "cx_main_account"));
        passwordEt = findViewById(PelriTecResourceUtil.getId(this, "cx_main_password"));
        Button submitBtn = findViewById(PelriTecResourceUtil.getId(this, "cx_main_submit"));
        // Final so the click listener below can capture it.
        final int action = getIntent().getIntExtra("action", ACTION_BIND);
        // Uses the resource-id overload of setText, with the id found by name.
        submitBtn.setText(PelriTecResourceUtil.getString(this, action == ACTION_BIND ? "cx_main_bind" : "cx_main_login"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(action);
            }
        });
        showAccount();
    }

    /**
     * Reads the global user each time, so after a bind it shows the user the server returned; a
     * user needs at least one bind channel, as get(0) reads the first.
     */
    private void showAccount() {
        PelriTecUser user = PelriTecConfig.user;
        String info = user == null ? "-" : "uid " + user.getUid() + " | " + user.getBindChannel().get(0);
        String roleName = getIntent().getStringExtra("roleName");
        // The role part appears only with a roleName extra; a missing roleId then shows as "null",
        // e.g. "uid 42 | ch | Hero (null)".
        if (roleName != null) {
            info += " | " + roleName + " (" + getIntent().getStringExtra("roleId") + ")";
        }
        infoTv.setText(info);
    }

    private void submit(final int action) {
        String account = accountEt.getText().toString();
        String password = passwordEt.getText().toString();
        // Built per click with that click's action, which picks the follow-up when the reply
        // arrives.
        PelriTecDelegate.HttpRequestDelegate delegate = new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                PelriTecDataJson dataJson = new PelriTecDataJson().init(responseJson.bodyString());
                // The toast shows for failures and successes alike, before the result is checked.
                showToast(dataJson.getResult().getMsg());
                if (!dataJson.getResult().isOK()) {
                    return;
                }
                // Replaces the global user for both actions, not only for login.
                PelriTecConfig.user = PelriTecUser.fromJson(dataJson.getData());
                if (action == ACTION_BIND) {
                    showAccount();
                } else {
                    // Reports code 4 with the new user's login message to whoever opened the
                    // screen.
                    callBack.callBack(4, PelriTecConfig.user.loginMessage());
                    // Only login closes the screen; after a bind it stays open for another try.
                    finish();
                }
            }
        };
        if (action == ACTION_BIND) {
            // With nobody logged in the uid is left out, and the server refuses the bind.
            String uid = PelriTecConfig.user == null ? null : PelriTecConfig.user.getUid();
            PelriTecCore.instance().bindAccount(uid, account, password, delegate);
        } else {
            // Needs no current user: the typed account alone decides who logs in.
            PelriTecCore.instance().accountLogin(account, password, delegate);
        }
    }
}
