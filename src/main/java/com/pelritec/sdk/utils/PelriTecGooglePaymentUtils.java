/*
 * Wraps one Google Play Billing client held by a single shared instance. initGooglePay builds the
 * client, stores the purchase callback and connects, reporting the connection result to its own
 * callback. querySkuDetailsAsync then looks up the goods id and launches the purchase flow, and
 * Play's purchase updates reach onPurchases, which sends each response code to one of the stored
 * callback's four methods. consumptionGoods and queryAndConsumePurchase pass a stored purchase's
 * token or a history query straight to the client. initGooglePay must run first, since the other
 * methods use the client and callback it sets, and each new call replaces both.
 */
package com.pelritec.sdk.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelritec.sdk.interfaces.IPelriTecOnPurchasesGoogleCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnStartConnectionGoogleCallBack;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.model.PelriTecPayInfo;

import java.util.Collections;
import java.util.List;

/**
 * Maps Google Play Billing's answers onto the callbacks of the purchase screen that started it.
 */
public class PelriTecGooglePaymentUtils {

    /**
     * Created eagerly, so every caller of getInstance shares the client and callback fields below.
     */
    private static final PelriTecGooglePaymentUtils instance = new PelriTecGooglePaymentUtils();

    /**
     * Null until initGooglePay runs; every other method calls through it without a check.
     */
    private BillingClient billingClient;

    /**
     * Belongs to the latest initGooglePay call; both purchase updates and failed SKU lookups
     * report here.
     */
    private IPelriTecOnPurchasesGoogleCallBack purchasesCallBack;

    public static PelriTecGooglePaymentUtils getInstance() {
        return instance;
    }

    public void initGooglePay(Activity activity, PelriTecPayInfo payInfo, IPelriTecOnPurchasesGoogleCallBack purchasesCallBack,
                              final IPelriTecOnStartConnectionGoogleCallBack connectionCallBack) {
        // Stored before the client is built, so an update delivered through the listener already
        // finds it.
        this.purchasesCallBack = purchasesCallBack;
        // The listener sends every purchase update to onPurchases; enablePendingPurchases lets
        // Play report purchases that are not yet paid.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                onPurchases(billingResult, purchases);
            }
        }).enablePendingPurchases().build();
        // Connecting is asynchronous: the outcome arrives later on the listener, not as a return
        // value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionCallBack.onStartConnectionSuccess();
                } else {
                    connectionCallBack.onStartConnectionFailed();
                }
            }

            // A disconnect after setup also reports failure, so connectionCallBack can hear
            // failure after an earlier success.
            @Override
            public void onBillingServiceDisconnected() {
                connectionCallBack.onStartConnectionFailed();
            }
        });
    }

    /**
     * OK with a null list matches none of the first three branches and ends in onFailed, as does
     * any other code such as a billing error.
     */
    private void onPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchasesCallBack.onPaySuccess(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchasesCallBack.onUserCancel();
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchasesCallBack.onAlreadyOwned();
        } else {
            purchasesCallBack.onFailed();
        }
    }

    /**
     * Launches the purchase flow for payInfo's goods id once Play knows the SKU.
     */
    public void querySkuDetailsAsync(final Activity activity, final PelriTecPayInfo payInfo) {
        // Asks about exactly one INAPP product, the goods id of payInfo.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(payInfo.getGoodsId()))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A non-OK answer, a null list or a list without the goods id all fall through to
                // onFailed; a list holding only gem_200 while the goods id is gem_100 ends there
                // too.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(payInfo.getGoodsId())) {
                            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                            // Returning here keeps onFailed from also running; the buyer's outcome
                            // arrives later through onPurchases.
                            return;
                        }
                    }
                }
                purchasesCallBack.onFailed();
            }
        });
    }

    /**
     * Uses the token saved in the stored bean; the result goes only to listener, not to
     * purchasesCallBack.
     */
    public void consumptionGoods(PelriTecGoogleBean purchase, ConsumeResponseListener listener) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }

    /**
     * Only asks for the INAPP purchase history; whatever happens to the returned records,
     * consuming included, is up to listener.
     */
    public void queryAndConsumePurchase(PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }
}
