/*
 * Unity game activity that bridges game calls to SGGameProxy and reports results back. Public
 * methods set up the SDK, run login, account, role, reporting and payment calls, and pass role
 * data as string maps. Results reach Unity through UnityPlayer.UnitySendMessage to the "_launch"
 * object under InitComplete, OnLoginBack, LogoutBack, OnPayBack and OnBack. InitSdk must run
 * first, because it configures the proxy, registers the user listener that delivers login and
 * logout results, and runs the proxy's init and onCreate hooks. The back key is forwarded to
 * Unity, and leaving the activity goes through the proxy's exit flow.
 */
package com.pelbera.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelritec.game.SGGameProxy;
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
import com.pelritec.game.utils.SGResourceUtil;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Last successful login message, written only by onLogin.
     */
    private   String data;

    @Override
    protected void onCreate(Bundle bundle) {
        // Only the Unity player setup runs here; SDK setup waits until InitSdk is called.
        super.onCreate(bundle);
    }


    public String InitDeviceId() {
        // Locale.ENGLISH keeps lowercasing independent of the device language, so the same id
        // keeps the same form on locales with special case rules.
        return SGDeviceUtils.getOpenUDID(MainActivity.this).toLowerCase(Locale.ENGLISH);
    }

    public void InitSdk() {
        SGGameConfig config = new SGGameConfig();
        config.setDebugState(false);
        config.setLocation("cn");
        config.setorientation(2);
        config.setProductId("YOUR_PRODUCT_ID");
        config.setSignKey("YOUR_SIGN_KEY");
        // The init result reaches Unity as InitComplete, carrying SGVar.channel on success and an
        // empty string otherwise, so an empty message signals failure.
        SGGameProxy.instance().initWithConfig(this, config, new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                if (result !=null && result.isOK()){
                    System.err.println("初始化成功");
                    UnityPlayer.UnitySendMessage("_launch","InitComplete",SGVar.channel);
                } else{
                    UnityPlayer.UnitySendMessage("_launch","InitComplete","");
                    System.err.println("Init MSG:" + String.valueOf(result));
                    System.err.println("MSG2:" + String.valueOf(bundle));
                }
            }
        });
        // Registered right after init so that login and logout results, which other methods
        // request with null callbacks, reach userListener.
        SGGameProxy.instance().setUserListener(this, userListener);
        // These proxy hooks are called here rather than from the activity lifecycle, so they run
        // only when InitSdk is invoked.
        SGGameProxy.instance().applicationInit(MainActivity.this);
        SGGameProxy.instance().onCreate(MainActivity.this);
    }


    public void click(View view) {
        // Matches the clicked view against ids looked up by resource name on every click; the
        // first match wins, and unknown ids do nothing.
        int id = view.getId();
        if (id == SGResourceUtil.getId(MainActivity.this, "btn_data_report")) {
            // 数据上报按钮不做处理
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_update")) {
            SGGameProxy.instance().checkVersionUpdate(this, new SGUpdateCallBackInf() {
                @Override
                public void onResult(UpdateInfo updateInfo) {
                    // Does nothing unless the result exists and flags an update; only then does
                    // the URL open in whatever app handles ACTION_VIEW.
                    if (updateInfo == null || updateInfo.isUpdate() == false)
                        return;
                    Uri uri = Uri.parse(updateInfo.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_show_float_menu")) {
            SGGameProxy.instance().showFloatMenu(MainActivity.this);
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_hide_float_menu")) {
            SGGameProxy.instance().hideFloatMenu(MainActivity.this);
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_into_user")) {
            // The user center opens only if the proxy reports one; otherwise the click is ignored.
            if (SGGameProxy.instance().isHasUserCenter())
                SGGameProxy.instance().userCenter(MainActivity.this);
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_change_account")) {
            if (SGGameProxy.instance().isSupportChangeAccount(MainActivity.this, null))
                SGGameProxy.instance().changeAccount(MainActivity.this, null);
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_logout")) {
            SGGameProxy.instance().logout(MainActivity.this, null);
        } else if (id == SGResourceUtil.getId(MainActivity.this, "btn_finish")) {
            // Routes through onBackPressed so that finishing goes through the proxy's exit flow.
            onBackPressed();
        }
    }


    public void Login() {
        System.err.println("Call Login=====================");
        System.err.println("Call Login=====================  MainActivity.this is not null");
        // No callback is passed here; the outcome arrives through userListener.onLogin, which
        // InitSdk registers.
        SGGameProxy.instance().login(MainActivity.this, null);
        System.err.println("Call Login End=====================");
    }


    public void Logout() {
        SGGameProxy.instance().logout(MainActivity.this, null);
    }

    public void ChangeAccount() {
        System.err.println("Call ChangeAccount=====================");
        // Asks the proxy first; when switching is unsupported, only a log line is written and
        // Unity gets no reply.
        if (SGGameProxy.instance().isSupportChangeAccount(MainActivity.this, null)) {
            System.err.println("Call ChangeAccount=====================1111");
            SGGameProxy.instance().changeAccount(MainActivity.this, null);
        }else{
            System.err.println("暂不支持切换账号功能");

        }
    }


    public void SetUid(String uid,String name) {
        System.err.println("jAVA SetUid");
        // Passes the id and name straight to the proxy, with no check and no callback.
        SGGameProxy.instance().setUid(uid);
        SGGameProxy.instance().setUName(name);
    }

    public void InitRole(String uid,String name,String lv,String serverId, String serverName, String roleCreateTime) {
        System.err.println("jAVA InitRole uid:"+uid+"  name:"+name+"  lv:"+lv+"  serverId:"+serverId);
        // Uses zoneId and zoneName here, while CreateRole and UpgradeRole send serverId and
        // serverName, so each call keeps its own key names.
        HashMap<String, String> initInfo = new HashMap<>();
        initInfo.put("roleId", uid);
        initInfo.put("roleName", name);
        initInfo.put("roleLevel", lv);
        initInfo.put("zoneId", serverId);
        initInfo.put("zoneName", serverName);
        initInfo.put("roleCreateTime", roleCreateTime);

        SGGameProxy.instance().submitExtendData(MainActivity.this, initInfo);
        System.err.println("jAVA InitRole Over");
    }


    public void BindAccount(String uid,String name) {
        System.err.println("Call BindAccount=====================");
        // Only the name and id are sent, hence the initial capacity of 2.
        Map<String, String> initialData = new HashMap<String, String>(2);
        initialData.put("roleName", name);
        initialData.put("roleId", uid);
        SGGameProxy.instance().showAccountInformation(MainActivity.this, initialData);
    }

    public void CreateRole(String uid,String name,String serverId, String serverName,String roleCreateTime) {
        //上报创角
        Map<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleName", name);
        // desc and extendStr are always sent as empty strings.
        roleInfo.put("desc", "");
        roleInfo.put("extendStr", "");
        roleInfo.put("serverId", serverId);
        roleInfo.put("serverName", serverName);
        roleInfo.put("roleId", uid);

        roleInfo.put("roleCreateTime", roleCreateTime);
        // Only onCreate matters for this call; success is logged, and nothing reaches Unity either
        // way.
        SGGameProxy.instance().createRole(MainActivity.this, roleInfo, new SGRoleOptCallBackInf() {
            @Override
            public void onCreate(SGResult result) {
                if (result.isOK())
                    System.err.println("角色创建成功");
            }

            @Override
            public void onUpgrade(SGResult result) {

            }
        });
    }

    public void UpgradeRole(String uid,String name, String serverId, String serverName,String roleCreateTime, String lv) {
        //上报数据
        Map<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleName", name);
        // Builds the same map as CreateRole, plus roleLevel taken from lv.
        roleInfo.put("roleLevel",lv);
        roleInfo.put("desc", "");
        roleInfo.put("extendStr", "");
        roleInfo.put("serverId", serverId);
        roleInfo.put("serverName", serverName);
        roleInfo.put("roleId", uid);

        roleInfo.put("roleCreateTime", roleCreateTime);
        // Here only onUpgrade does anything, and it just logs success.
        SGGameProxy.instance().upgradeRole(MainActivity.this, roleInfo, new SGRoleOptCallBackInf() {
            @Override
            public void onCreate(SGResult result) {
            }
            @Override
            public void onUpgrade(SGResult result) {
                if (result.isOK())
                    System.err.println("角色升级成功");
            }
        });
    }


        public void ReportOptData(String uid,String name,String lv,String action ) {
            //上报触发动作
            //name 角色名
            //uid 角色ID
            //lv 角色等级
            SGGameProxy.instance().reportOptData(MainActivity.this,name,uid,lv,action,"","", new SGReportDataBackInf() {

                @Override
                public void onCallBack(SGResult result) {
                    if(result.isOK()){
                        System.err.println("数据上报成功");
                    }
                }
            });
        }

    public void ReportAdjustOptData(int eventType,String roleId, String roleName ) {
        //上报触发动作
        //roleName 角色名
        //roleId 角色ID
        System.err.println("ReportAdjustOptData数据上报");
        // Goes straight to PelriTecAdjustUtils, not through SGGameProxy, and has no result callback.
        PelriTecAdjustUtils.reportAdjustData(eventType,roleId,roleName);
    }


    public void PayFixed( String productName, String productId, int amount, int extra,String orderId) {
        System.err.println("jAVA PayFixed name:"+productName+"  id:"+productId+"  amount:"+amount+"  order:"+orderId);
        // The pay result goes to Unity as OnPayBack: "0" on success, otherwise the result's
        // message text.
        SGGameProxy.instance().payFixed(this, productName, productId,amount, extra,orderId,new SGPayCallBackInf() {
            @Override
            public void onPay(SGResult result) {
                if (result.isOK()) {
                    UnityPlayer.UnitySendMessage("_launch","OnPayBack","0");
                } else{
                      UnityPlayer.UnitySendMessage("_launch","OnPayBack",result.getMsg());
                }

            }
        });
    }

    public void PayUnFixed(String productName, String productId, int amount, int extra,String orderId) {
        // Takes the same arguments and sends the same OnPayBack reply as PayFixed; only the proxy
        // method differs.
        SGGameProxy.instance().payUnFixed(this, productName,productId,amount,extra,orderId,new SGPayCallBackInf() {
            @Override
            public void onPay(SGResult result) {
                if (result.isOK()) {
                    UnityPlayer.UnitySendMessage("_launch","OnPayBack","0");
                } else{
                    UnityPlayer.UnitySendMessage("_launch","OnPayBack",result.getMsg());
                }

            }
        });
    }


    private SGUserListenerInf userListener = new SGUserListenerInf() {
        @Override
        public void onLogin(SGResult result) {
            // On success the login message is kept in data and sent as OnLoginBack; a null or
            // failed result sends an empty string, which Unity has to treat as failure.
            if (result != null && result.isOK()){
                data = result.getMsg();
                System.err.println("login data = " + data);
                UnityPlayer.UnitySendMessage("_launch","OnLoginBack",data);
            }else{
                UnityPlayer.UnitySendMessage("_launch","OnLoginBack","");
                System.err.println("login error:"+ String.valueOf(result));
            }
        }

        @Override
        public void onLogout(SGResult result) {
            // Only a successful logout is sent to Unity, as LogoutBack; a failure is just logged.
            if (result.isOK()) {
                System.err.println("logout success");
                UnityPlayer.UnitySendMessage("_launch","LogoutBack","");
            } else
                System.err.println("logout fail");

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to Unity as OnBack and is not passed to the superclass, so the game
        // side decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            UnityPlayer.UnitySendMessage("_launch","OnBack","");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    @Override
    public void onBackPressed() {
        // Both exit callbacks end in finish(), so the activity closes whichever path the proxy
        // takes.
        SGGameProxy.instance().exit(this, new SGExitCallbackInf() {
            @Override
            public void onNo3rdExiterProvide() {
                finish();
            }

            @Override
            public void onExit() {
                finish();
            }
        });

    }

    public void RestartApplication() {
        Intent launchIntent = MainActivity.this.getPackageManager().
                getLaunchIntentForPackage(MainActivity.this.getPackageName());
        // CLEAR_TOP closes any activities above an existing instance of the launch activity in the
        // task instead of stacking a new copy on top.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    public String GetVersion() {
        // Returns a fixed literal rather than a value read from the package info.
        return "2.1.9";
    }

}
