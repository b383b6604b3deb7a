/*
 * Wraps a response body, or an exception's text when the request failed.
 */
package com.pelritec.sdk.engine;

public class PelriTecResponseJson {

    private String body;

    public PelriTecResponseJson(String body) {
        this.body = body;
    }

    public String bodyString() {
        return body;
    }
}
