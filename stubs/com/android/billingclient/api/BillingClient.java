/*
 * Stand-in for Google Play Billing's BillingClient (3.x API shape), which is not on Maven Central.
 * It holds what one device's Play store would: items owned until consumed, and the purchase
 * history. It connects, answers SKU queries for the SKUs asked, and answers every purchase as
 * cancelled by the user; only test code, through the package-private paid flag, makes it pay.
 * Answers reach the listeners on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    static boolean paid;

    /** Owned purchases by SKU, until consumed. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or pending purchases enabled, where Play Billing 3.x
         * throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Returns details for every SKU asked, whatever its type and whether or not it exists, where
     * the real client lists only the app's configured SKUs.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * Shows no purchase screen. An owned SKU gives ITEM_ALREADY_OWNED; otherwise the answer is
     * USER_CANCELED unless paid is set, in which case it records an owned purchase and a history
     * entry.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final int code;
        final List<Purchase> purchases = new ArrayList<>();
        if (owned.containsKey(sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (!paid) {
            code = BillingResponseCode.USER_CANCELED;
        } else {
            code = BillingResponseCode.OK;
            try {
                String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", sku)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0).toString();
                Purchase purchase = new Purchase(json, "stand-in-signature");
                owned.put(sku, purchase);
                history.add(new PurchaseHistoryRecord(json, purchase.getSignature()));
                purchases.add(purchase);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), code == BillingResponseCode.OK ? purchases : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int found = BillingResponseCode.ITEM_NOT_OWNED;
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (entry.getValue().getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(entry.getKey());
                found = BillingResponseCode.OK;
                break;
            }
        }
        final int code = found;
        post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>(history);
        post(new Runnable() {
            public void run() {
                historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
