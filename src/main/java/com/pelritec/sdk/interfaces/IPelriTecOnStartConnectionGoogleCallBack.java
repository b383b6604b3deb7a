/*
 * Callback for whether the Google Play Billing connection started.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecOnStartConnectionGoogleCallBack {
    void onStartConnectionSuccess();

    void onStartConnectionFailed();
}
