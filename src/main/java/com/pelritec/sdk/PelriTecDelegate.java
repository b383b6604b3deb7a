/*
 * Holds the callback that receives each server request's raw response.
 */
package com.pelritec.sdk;

import com.pelritec.sdk.engine.PelriTecResponseJson;

public class PelriTecDelegate {

    public interface HttpRequestDelegate {
        void onComplete(PelriTecResponseJson responseJson);
    }
}
