package com.android.billingclient.api;

/**
 * Test-only switch of the billing stand-in: the store pays only when a test says so.
 */
public class PlayStore {

    public static void reset(boolean paid) {
        BillingClient.paid = paid;
        BillingClient.owned.clear();
        BillingClient.history.clear();
    }
}
