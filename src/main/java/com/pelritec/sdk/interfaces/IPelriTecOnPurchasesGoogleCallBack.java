/*
 * Callback for a Google Play Billing purchase's outcome, with the purchases on success.
 */
package com.pelritec.sdk.interfaces;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPelriTecOnPurchasesGoogleCallBack {
    void onPaySuccess(List<Purchase> list);

    void onUserCancel();

    void onAlreadyOwned();

    void onFailed();
}
