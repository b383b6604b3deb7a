/*
 * Runs one Google Play Billing purchase inside a screen that cannot be backed out of, then settles
 * it with the server. Once billing connects, the SKU details for the intent's PelriTecPayInfo are
 * queried. Each completed purchase is first stored locally as a PelriTecGoogleBean, then reported
 * through PelriTecCore.reportGoogleState with delayed retries, then consumed. The local record is
 * deleted only after consumption succeeds, after the item turns out not to be owned, or after
 * reporting gives up on a code above 1000. A record left in the store therefore marks a purchase
 * that is still unsettled. Every outcome ends in setResultGooglePay, which informs the caller and
 * finishes the activity.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecHttpClient;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnPurchasesGoogleCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnStartConnectionGoogleCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.pelritec.sdk.utils.PelriTecDaoManager;
import com.pelritec.sdk.utils.PelriTecGooglePaymentUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecThreadUtils;
import com.pelritec.sdk.view.PelriTecBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelriTecGooglePayActivity extends PelriTecBaseActivity {

    /**
     * Public request code for starting this activity. Nothing in this class reads it.
     */
    public static int REQUESTCODE = 10003;

    /**
     * Chooses how setResultGooglePay reports an outcome. When true, it reports through
     * PelriTecPayActivity.callBack and resets the flag. When false, it reports through setResult.
     * The flag is static, so whoever starts the screen must set it beforehand.
     */
    public static boolean IS_ONE_PAY = false;

    /**
     * Static value written into the "game" field of the stored purchase JSON. It must be assigned
     * before a purchase completes, or the empty string is stored.
     */
    public static String mProductId = "";

    /**
     * Created on first use by showBindAccountDialog and reused after that, so its button
     * listeners are attached only once.
     */
    private AlertDialog bindAccountDialog = null;

    private TextView dialogCancelTv;

    private TextView dialogBindAccountTv;

    /**
     * Read from the "payinfo" extra in initGooglePay. It supplies the goods id, the amount and the
     * SKU query for the whole lifetime of the activity.
     */
    private PelriTecPayInfo payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PelriTecResourceUtil.getLayout(PelriTecGooglePayActivity.this, "cx_activity_googlepay_layout"));
        // initView also starts billing, so the connection begins as soon as the layout exists.
        initView();
    }

    private void initView() {
        Button closeBtn = findViewById(PelriTecResourceUtil.getId(this, "cx_button_googlepay_close"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button counts as a user cancel, the same code onUserCancel uses.
                setResultGooglePay(-4);
            }
        });
        initGooglePay();
    }

    /**
     * 支付Google支付初始化
     */
    private void initGooglePay() {
        // Throws if the intent carries no extras. Callers must always supply a serialized
        // PelriTecPayInfo under "payinfo".
        payInfo = (PelriTecPayInfo) getIntent().getExtras().getSerializable("payinfo");
        PelriTecGooglePaymentUtils.getInstance().initGooglePay(PelriTecGooglePayActivity.this, payInfo,
                new IPelriTecOnPurchasesGoogleCallBack() {
                    @Override
                    public void onPaySuccess(List<Purchase> list) {
                        // Every returned purchase is persisted and reported, and each one also
                        // runs the daily account-binding check that ends the screen.
                        for (Purchase purchase : list) {
                            savePurchaseDataToDB(purchase);
                            isTodayFirstLogin(PelriTecGooglePayActivity.this);
                        }
                    }

                    @Override
                    public void onUserCancel() {
                        setResultGooglePay(-4);
                    }

                    @Override
                    public void onAlreadyOwned() {
                        // An already-owned item is recovered from purchase history instead of
                        // being bought again.
                        queryAndConsumePurchase();
                    }

                    @Override
                    public void onFailed() {
                        setResultGooglePay(-2);
                    }
                },
                new IPelriTecOnStartConnectionGoogleCallBack() {
                    @Override
                    public void onStartConnectionSuccess() {
                        // Querying SKU details happens only after the billing connection succeeds.
                        // Calling it earlier would query a client that is not yet connected.
                        PelriTecGooglePaymentUtils.getInstance().querySkuDetailsAsync(PelriTecGooglePayActivity.this, payInfo);
                    }

                    @Override
                    public void onStartConnectionFailed() {
                        setResultGooglePay(-3);
                    }
                }
        );
    }

    /**
     * Persists the purchase before any network call, so a failed report or consume still leaves a
     * record. The "pelritec" JSON ties the Play purchase to the SDK order id from PelriTecPayActivity,
     * the goods id, the amount and mProductId.
     */
    private void savePurchaseDataToDB(Purchase purchase) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", PelriTecPayActivity.mLastLyOrderId);
            json.put("goodsId", payInfo.getGoodsId());
            json.put("amount", payInfo.getMoney());
            json.put("game", mProductId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String originJson = purchase.getOriginalJson();

        String signature = purchase.getSignature();

        String productId = purchase.getSku();

        String pelritec = json.toString();

        String purchaseToken = purchase.getPurchaseToken();

        String DeveloperPayload = purchase.getDeveloperPayload();

        PelriTecGoogleBean bean = new PelriTecGoogleBean(originJson, signature, productId, pelritec, purchaseToken, DeveloperPayload);

        // The DAO connection is closed right after each insert, load or delete in this class.
        // Every database step reopens it through getInstance.
        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().insert(bean);

        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();

        // Reporting receives the same bean that was inserted, so a later delete removes exactly
        // this row.
        postServiceState(bean);
    }

    private void queryAndConsumePurchase() {
        // Finishes the screen with the cancel result first. The history lookup and the server
        // report below still run in the background.
        setResultGooglePay(-4);
        PelriTecGooglePaymentUtils.getInstance().queryAndConsumePurchase(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // Only a successful response with a non-null list is processed. Any other response
                // is ignored, and no local record is touched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                        try {
                            // Rebuilds a Purchase from the history record's JSON and signature so
                            // its state and token can be read. Malformed JSON is printed and that
                            // record is skipped.
                            final Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                List<PelriTecGoogleBean> list = PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().loadAll(PelriTecGoogleBean.class);
                                PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                                // With no local records there is nothing to deduplicate against,
                                // so the purchase is stored and reported directly.
                                if (list.size() < 1) {
                                    savePurchaseDataToDB(purchase);
                                    return;
                                }

                                boolean isRepeat = false;
                                PelriTecGoogleBean bean = null;
                                for (PelriTecGoogleBean purchaseData : list) {
                                    //判断重复数据上传//有重复
                                    if (purchaseData.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                                        bean = purchaseData;
                                        isRepeat = true;
                                    }
                                }
                                if (isRepeat) {
                                    postServiceState(bean);
                                } else {
                                    savePurchaseDataToDB(purchase);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the stored Play JSON, signature, SKU and SDK order JSON. Reporting starts at attempt
     * number 1.
     */
    private void postServiceState(final PelriTecGoogleBean purchase) {
        Bundle bundle = new Bundle();
        bundle.putString("purchaseData", purchase.getPurchaseData());
        bundle.putString("dataSignature", purchase.getDataSignature());
        bundle.putString("gSku", purchase.getGSku());
        bundle.putString("pelritec", purchase.getPelritec());
        reportServices(this, bundle, 1, purchase);
    }

    /**
     * The num parameter counts attempts. Retries are scheduled while num is 3 or less, so a
     * purchase is reported at most four times. Trace: attempts 1, 2 and 3 each fail and schedule
     * the next, and attempt 4 failing reaches the give-up branch. Each retry goes through
     * PelriTecThreadUtils with a delay argument of 5.
     */
    private void reportServices(final Activity activity, final Bundle bundle, final int num, final PelriTecGoogleBean purchase) {
        PelriTecCore.instance().reportGoogleState(bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                PelriTecDataJson dataJson = new PelriTecDataJson().init(responseJson.bodyString());
                if (dataJson.getResult().isOK()) {
                    // The amount is kept in hundredths, so a money value of 499 is reported as
                    // 4.99. Consumption follows only after the server accepts the purchase.
                    PelriTecAdjustUtils.paymentReport((float) payInfo.getMoney()/100);
                    consumptionGoods(purchase);
                } else {
                    // Codes above 1000 and all other codes are retried the same way. They differ
                    // only when retries run out: codes above 1000 log and delete the local record,
                    // while other codes log and keep it for later recovery.
                    if (dataJson.getResult().getCode() > 1000) {
                        if (num <= 3) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    reportServices(activity, bundle, num + 1, purchase);
                                }
                            };
                            PelriTecThreadUtils.INSTANCE.scheduledExecutorService(5, runnable);
                        } else {
                            reportDeleteLog("code>1000,删除本地数据", purchase);
                            PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().delete(purchase);
                            PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                        }
                    } else {
                        if (num <= 3) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    reportServices(activity, bundle, num + 1, purchase);
                                }
                            };
                            PelriTecThreadUtils.INSTANCE.scheduledExecutorService(5, runnable);
                        } else {
                            reportDeleteLog("其它错误码,不删除本地数据", purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the local record only on OK or ITEM_NOT_OWNED. Any other response code leaves it
     * stored, so the purchase stays unsettled locally.
     */
    private void consumptionGoods(final PelriTecGoogleBean purchase) {
        PelriTecGooglePaymentUtils.getInstance().consumptionGoods(purchase, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().delete(purchase);
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        //说明没有购买的了
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().delete(purchase);
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                        // When the item is not owned, the SKU query runs again for the same
                        // payInfo after the stale record is removed.
                        PelriTecGooglePaymentUtils.getInstance().querySkuDetailsAsync(PelriTecGooglePayActivity.this, payInfo);
                        break;
                }
            }
        });
    }

    /**
     * The back key is ignored, so the screen ends only through the close button, a billing outcome
     * or the account dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Maps the internal codes for the callback path. -1 becomes callback code 4 with the ok
     * string. -4, -2 and -3 become code 5 with the cancel, fail and connect-fail strings. Any
     * other code becomes 5 with the generic error string. Without IS_ONE_PAY, the raw code goes
     * back under "code" with RESULT_OK. Both paths finish the activity.
     */
    private void setResultGooglePay(int code) {
        if (IS_ONE_PAY) {
            // Cleared before the callback runs, so a second call within the same flow falls
            // through to the setResult path.
            IS_ONE_PAY = false;
            IPelriTecCallBack callBack = PelriTecPayActivity.callBack;
            switch (code) {
                case -4:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this, "cx_pay_gg_result_cancel")));
                    break;
                case -1:
                    callBack.callBack(4, getString(PelriTecResourceUtil.getString(this, "cx_pay_gg_result_ok")));
                    break;
                case -2:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this, "cx_pay_gg_result_fail")));
                    break;
                case -3:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this, "cx_pay_gg_result_connectfail")));
                    break;
                default:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this, "cx_pay_gg_result_error")));
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Runs only when the first bound channel is the literal string "null". In that case the
     * account-binding dialog is shown at most once per calendar day, tracked by the stored
     * "LoginTime". Every other path finishes with the success code -1.
     */
    private void isTodayFirstLogin(final Activity activity) {
        // Assumes the user has at least one bind channel. An empty list throws here.
        String cxId = PelriTecConfig.user.getBindChannel().get(0);
        if("null".equals(cxId)){
            SharedPreferences sharedPreferences = getSharedPreferences("LastPayLoginTime", MODE_PRIVATE);
            String time = sharedPreferences.getString("LoginTime", "2020-05-05");
            //获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = new Date(System.currentTimeMillis());
            String currentTime = simpleDateFormat.format(date);
            // The date is saved before the dialog appears, so dismissing it or leaving the app
            // still counts as today's showing.
            if (!time.equals(currentTime)) {
                sharedPreferences = getSharedPreferences("LastPayLoginTime", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LoginTime", currentTime);
                editor.apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBindAccountDialog(activity);
                    }
                });
            } else {
                setResultGooglePay(-1);
            }
        }else {
            setResultGooglePay(-1);
        }

    }

    private void showBindAccountDialog(final Activity activity) {
        if (bindAccountDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View bindView = LayoutInflater.from(activity).inflate(
                    PelriTecResourceUtil.getLayout(activity, "cx_pay_bind_dialog_layout"),
                    null, false);
            builder.setView(bindView);
            // builder.show() creates and displays the dialog in a single call. The views are
            // looked up afterwards from the inflated layout, which the dialog already holds.
            bindAccountDialog = builder.show();
            dialogCancelTv = bindView.findViewById(PelriTecResourceUtil.getId(activity, "dialog_pay_bind_cancel"));
            dialogBindAccountTv = bindView.findViewById(PelriTecResourceUtil.getId(activity, "dialog_pay_bind"));
            dialogCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindAccountDialog.dismiss();
                    setResultGooglePay(-1);
                }
            });
            dialogBindAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens PelriTecMainActivity on ACTION_BIND in a new task, then finishes this
                    // screen with success. The purchase result does not wait for the binding
                    // screen.
                    Intent intent = new Intent(activity, PelriTecMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("action", PelriTecMainActivity.ACTION_BIND);
                    startActivity(intent);
                    bindAccountDialog.dismiss();
                    setResultGooglePay(-1);
                }
            });
        } else {
            bindAccountDialog.show();
        }
    }

    /**
     * Sends a fire-and-forget log of why reporting stopped, together with the stored purchase
     * fields and token. The response is ignored, so a failed log changes nothing locally.
     */
    private void reportDeleteLog(String info, PelriTecGoogleBean purchase) {

        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("func", "IAPLog");
        data.put("description", info);
        data.put("purchaseData", purchase.getPurchaseData());
        data.put("dataSignature", purchase.getDataSignature());
        data.put("gSku", purchase.getGSku());
        data.put("pelritec", purchase.getPelritec());
        data.put("purchaseToken", purchase.getPurchaseToken());

        String value = getBundleString(data);
        JSONArray jsonArray = new JSONArray();
        // The encoded query string is wrapped as a single element of a JSON array and posted under
        // "data".
        jsonArray.put(value);
        Bundle bundle = new Bundle();
        bundle.putString("data", jsonArray.toString());
        String url = "https://logs.example/log/log";
        PelriTecHttpClient client = new PelriTecHttpClient();
        client.postAsync(url, bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson responseJson) {
                //不处理
            }
        });
    }

    /**
     * Produces a form-encoded string with "func" always first, then the remaining keys in
     * insertion order, every value UTF-8 URL-encoded. Example: func=IAPLog and description="a b"
     * give "func=IAPLog&description=a+b". A null or empty map gives "".
     */
    private static String getBundleString(LinkedHashMap<String, Object> map) {
        if (map != null && !map.isEmpty() && map.size() != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("func");
                builder.append("=");
                builder.append(URLEncoder.encode(String.valueOf(map.get("func")), "UTF-8"));
                builder.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Removes "func" from the caller's map so it is not written twice. The map passed in
            // is changed by this call.
            map.remove("func");
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                try {
                    String value = String.valueOf(map.get(key));
                    builder.append(key);
                    builder.append("=");
                    if (value == null) {
                        value = "";
                    }
                    builder.append(URLEncoder.encode(value, "UTF-8"));
                    builder.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing "&" left after the last pair.
            return builder.substring(0, builder.length() - 1);
        } else {
            return "";
        }
    }
}
