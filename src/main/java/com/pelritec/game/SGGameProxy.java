/*
 * The SDK's facade for the game: init, account, role reports, payment, version check, the floating
 * user-center button and the exit flow. Results reach the game through the callbacks it hands in;
 * login, logout and change of account answer through the user listener.
 */
package com.pelritec.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.interf.SGReportDataBackInf;
import com.pelritec.game.interf.SGRoleOptCallBackInf;
import com.pelritec.game.interf.SGUpdateCallBackInf;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.model.UpdateInfo;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecUser;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.pelritec.sdk.weight.FloatView;

import org.json.JSONObject;

import java.util.Map;

/**
 * Singleton reached through instance() that keeps the config, the user listener, the game's uid
 * and name, and the float view across calls. initWithConfig must run before applicationInit and
 * pay, because both read config.
 */
public class SGGameProxy {

    private static final SGGameProxy instance = new SGGameProxy();

    /**
     * Set by initWithConfig. applicationInit reads its debug flag and pay reads its productId.
     */
    private SGGameConfig config;

    /**
     * login, logout and changeAccount call this directly, so setUserListener must come before any
     * of them.
     */
    private SGUserListenerInf userListener;

    /**
     * The game's uid and name from setUid and setUName, sent with each order.
     */
    private String uid;

    private String uName;

    /**
     * The floating button currently on screen, or null when none is shown; showFloatMenu sets it
     * and hideFloatMenu clears it.
     */
    private FloatView floatView;

    public static SGGameProxy instance() {
        return instance;
    }

    /**
     * Stores the config and channel, then sends productId to the server's init call. result gets
     * the parsed SGResult and a null bundle, on the main thread.
     */
    public void initWithConfig(Activity activity, SGGameConfig config, final SGCommonResult result) {
        this.config = config;
        // Read synchronously, so SGVar.channel is already set before the network reply arrives.
        SGVar.channel = activity.getString(PelriTecResourceUtil.getString(activity, "sg_channel"));
        // PelriTecCore.init also loads the server base URL, so every later server call in this
        // class depends on this having run.
        PelriTecCore.instance().init(activity, config.getProductId(), new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                // A body that is not the {code, msg, data} JSON, such as an exception's text,
                // arrives here as code -1.
                result.onComplete(new PelriTecDataJson().init(responseJson.bodyString()).getResult(), null);
            }
        });
    }

    public void setUserListener(Activity activity, SGUserListenerInf userListener) {
        this.userListener = userListener;
    }

    /**
     * Needs config, so it must come after initWithConfig.
     */
    public void applicationInit(Activity activity) {
        PelriTecAdjustUtils.init(activity, config.isDebugState());
    }

    /**
     * Call with the game's activity; the SDK screens and the purchase store read it back from
     * PelriTecConfig.
     */
    public void onCreate(Activity activity) {
        PelriTecConfig.s_Activity = activity;
    }

    /**
     * A guest login with the device id; onLogin gets the uid and token as its message.
     */
    public void login(Activity activity, Object object) {
        // The OpenUDID serves as the guest device id. The reply is handled on the main thread,
        // like every PelriTecCore call.
        PelriTecCore.instance().guestLogin(SGDeviceUtils.getOpenUDID(activity), new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                PelriTecDataJson dataJson = new PelriTecDataJson().init(responseJson.bodyString());
                if (dataJson.getResult().isOK()) {
                    // Storing the user is what lets logout tell a logged-in state from a
                    // logged-out one.
                    PelriTecConfig.user = PelriTecUser.fromJson(dataJson.getData());
                    // Example: data {"uid":"7","token":"t"} gives the message
                    // {"uid":"7","token":"t"} with code 0.
                    userListener.onLogin(new SGResult(0, PelriTecConfig.user.loginMessage()));
                } else {
                    // Passes the server's code and msg through, or -1 with the raw body when the
                    // reply was not JSON.
                    userListener.onLogin(dataJson.getResult());
                }
            }
        });
    }

    public void logout(Activity activity, Object object) {
        // Logout is local only: it makes no server call and just clears PelriTecConfig.user,
        // answering -1 when nobody was logged in.
        if (PelriTecConfig.user == null) {
            userListener.onLogout(new SGResult(-1, "not logged in"));
        } else {
            PelriTecConfig.user = null;
            userListener.onLogout(new SGResult(0, ""));
        }
    }

    public boolean isSupportChangeAccount(Activity activity, Object object) {
        return true;
    }

    /**
     * Opens the account screen to log in with an account and password; on success the game hears
     * onLogout for the old account, then onLogin for the new one.
     */
    public void changeAccount(Activity activity, Object object) {
        // The callback goes into a static field before the screen starts, so the screen can find
        // it; each call replaces the one before.
        PelriTecMainActivity.callBack = new IPelriTecCallBack() {
            @Override
            public void callBack(int code, String msg) {
                // The game hears onLogout first, then onLogin with the account screen's msg as the
                // login message.
                userListener.onLogout(new SGResult(0, ""));
                userListener.onLogin(new SGResult(0, msg));
            }
        };
        openAccountScreen(activity, PelriTecMainActivity.ACTION_LOGIN, null);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    /**
     * Only the roleName and roleId entries of roleData reach the screen; other keys are ignored.
     */
    public void showAccountInformation(Activity activity, Map<String, String> roleData) {
        openAccountScreen(activity, PelriTecMainActivity.ACTION_BIND, roleData);
    }

    public boolean isHasUserCenter() {
        return true;
    }

    public void userCenter(Activity activity) {
        openAccountScreen(activity, PelriTecMainActivity.ACTION_BIND, null);
    }

    /**
     * The "action" extra picks the screen's mode, login or bind. With null roleData, no role
     * extras are added.
     */
    private void openAccountScreen(Activity activity, int action, Map<String, String> roleData) {
        Intent intent = new Intent(activity, PelriTecMainActivity.class);
        intent.putExtra("action", action);
        if (roleData != null) {
            intent.putExtra("roleName", roleData.get("roleName"));
            intent.putExtra("roleId", roleData.get("roleId"));
        }
        activity.startActivity(intent);
    }

    public void submitExtendData(Activity activity, Map<String, String> data) {
        // No callback is passed here, so the server's answer is dropped.
        report("enterServer", data, null);
    }

    public void createRole(Activity activity, Map<String, String> roleInfo, final SGRoleOptCallBackInf callBack) {
        report("createRole", roleInfo, new SGReportDataBackInf() {
            @Override
            public void onCallBack(SGResult result) {
                callBack.onCreate(result);
            }
        });
    }

    public void upgradeRole(Activity activity, Map<String, String> roleInfo, final SGRoleOptCallBackInf callBack) {
        report("upgradeRole", roleInfo, new SGReportDataBackInf() {
            @Override
            public void onCallBack(SGResult result) {
                callBack.onUpgrade(result);
            }
        });
    }

    /**
     * Packs the arguments under fixed keys. "action" here is the game's own action, separate from
     * "func", which report adds as optData.
     */
    public void reportOptData(Activity activity, String roleName, String roleId, String roleLevel, String action,
                              String desc, String extendStr, SGReportDataBackInf callBack) {
        Bundle bundle = new Bundle();
        bundle.putString("roleName", roleName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("action", action);
        bundle.putString("desc", desc);
        bundle.putString("extendStr", extendStr);
        report("optData", bundle, callBack);
    }

    /**
     * Copies each map entry into a Bundle. data must not be null, since its entries are read
     * directly.
     */
    private void report(String func, Map<String, String> data, SGReportDataBackInf callBack) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        report(func, bundle, callBack);
    }

    /**
     * callBack may be null, as it is for submitExtendData; the reply is then ignored.
     */
    private void report(String func, Bundle bundle, final SGReportDataBackInf callBack) {
        // Put after the game's keys, so a game key named "func" is overwritten by the report's
        // name.
        bundle.putString("func", func);
        PelriTecCore.instance().report(bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                if (callBack != null) {
                    callBack.onCallBack(new PelriTecDataJson().init(responseJson.bodyString()).getResult());
                }
            }
        });
    }

    /**
     * Sends the app's versionName; the callback gets null when the check fails.
     */
    public void checkVersionUpdate(Activity activity, final SGUpdateCallBackInf callBack) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version string is sent when the package lookup fails.
            version = "";
        }
        PelriTecCore.instance().checkVersion(version, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                PelriTecDataJson dataJson = new PelriTecDataJson().init(responseJson.bodyString());
                JSONObject data = dataJson.getData();
                // data is never null because PelriTecDataJson substitutes an empty object. A
                // missing "update" reads false and a missing "url" reads "".
                callBack.onResult(dataJson.getResult().isOK() ? new UpdateInfo(data.optBoolean("update"), data.optString("url")) : null);
            }
        });
    }

    /**
     * Answered straight from the purchase screen through PelriTecPayActivity.callBack.
     */
    public void payFixed(Activity activity, String productName, String productId, int amount, int extra, String orderId, SGPayCallBackInf callBack) {
        pay(activity, productName, productId, amount, extra, orderId, callBack, true);
    }

    /**
     * Goes through PelriTecPayActivity, which maps the purchase screen's result.
     */
    public void payUnFixed(Activity activity, String productName, String productId, int amount, int extra, String orderId, SGPayCallBackInf callBack) {
        pay(activity, productName, productId, amount, extra, orderId, callBack, false);
    }

    /**
     * Creates the SDK order first; only an accepted order starts the Google Play purchase.
     */
    private void pay(final Activity activity, String productName, final String productId, final int amount, int extra, String orderId,
                     final SGPayCallBackInf callBack, final boolean onePay) {
        // uid and uName stay null until setUid and setUName are called. PelriTecHttpClient leaves
        // null values out of the form.
        Bundle bundle = new Bundle();
        bundle.putString("gameOrderId", orderId);
        bundle.putString("goodsId", productId);
        bundle.putString("goodsName", productName);
        // The same int is later handed to PelriTecPayInfo as money, in hundredths of the currency
        // unit.
        bundle.putString("amount", String.valueOf(amount));
        bundle.putString("extra", String.valueOf(extra));
        bundle.putString("uid", uid);
        bundle.putString("uName", uName);
        PelriTecCore.instance().createOrder(bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                PelriTecDataJson dataJson = new PelriTecDataJson().init(responseJson.bodyString());
                // A rejected order reports its result and never opens a purchase screen.
                if (!dataJson.getResult().isOK()) {
                    callBack.onPay(dataJson.getResult());
                    return;
                }
                // The server's order id is kept in a static field where the purchase screens read
                // it.
                PelriTecPayActivity.mLastLyOrderId = dataJson.getData().optString("orderId");
                PelriTecGooglePayActivity.mProductId = config.getProductId();
                // A static field, so a newer pay call replaces this callback and only the latest
                // order hears its result.
                PelriTecPayActivity.callBack = new IPelriTecCallBack() {
                    @Override
                    public void callBack(int code, String msg) {
                        // Example: code 4 (success) becomes SGResult 0, while code 5 stays 5 with
                        // its msg, so isOK() is true only for success.
                        callBack.onPay(new SGResult(code == 4 ? 0 : code, msg));
                    }
                };
                // Set before the activity starts so the Google Play screen knows which flow it
                // runs in.
                PelriTecGooglePayActivity.IS_ONE_PAY = onePay;
                Intent intent = new Intent(activity, onePay ? PelriTecGooglePayActivity.class : PelriTecPayActivity.class);
                // The goods id and amount travel as the Serializable "payinfo" extra.
                intent.putExtra("payinfo", new PelriTecPayInfo(productId, amount));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Adds the floating user-center button to the activity's window; a tap opens the user center.
     */
    public void showFloatMenu(final Activity activity) {
        // If the button is already on this activity, nothing more is added.
        if (floatView != null && floatView.getContext() == activity) {
            return;
        }
        // TYPE_APPLICATION ties the window to the activity's own window. NOT_FOCUSABLE leaves key
        // input with the game, and TRANSLUCENT keeps transparent pixels see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With LEFT|TOP, the params' x and y count from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Published so FloatView can update this same layout when the button is dragged.
        PelriTecGameSDK.windowParams = params;
        floatView = new FloatView(activity);
        floatView.setImageResource(PelriTecResourceUtil.getDrawable(activity, "cx_user_center_nomal"));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userCenter(activity);
            }
        });
        // The button appears only once it is added to the activity's WindowManager.
        activity.getWindowManager().addView(floatView, params);
    }

    public void hideFloatMenu(Activity activity) {
        if (floatView != null) {
            // The view must be removed through the same activity's WindowManager it was added to.
            // The field is then cleared so showFloatMenu builds a fresh button.
            activity.getWindowManager().removeView(floatView);
            floatView = null;
        }
    }

    /**
     * The SDK has no exit dialog of its own.
     */
    public void exit(Activity activity, SGExitCallbackInf callBack) {
        // Always answers onNo3rdExiterProvide and never onExit, so the game runs its own exit
        // flow.
        callBack.onNo3rdExiterProvide();
    }
}
