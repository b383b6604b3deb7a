/*
 * Holds the game's settings, filled through setters before initWithConfig. Two values are read
 * back: productId goes to the server's init call and to the Google Play screen, and debugState
 * goes to PelriTecAdjustUtils.init.
 */
package com.pelritec.game.model;

public class SGGameConfig {

    private boolean debugState;

    private String location;

    private int orientation;

    private String productId;

    private String signKey;

    public void setDebugState(boolean debugState) {
        this.debugState = debugState;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setorientation(int orientation) {
        this.orientation = orientation;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public boolean isDebugState() {
        return debugState;
    }

    public String getProductId() {
        return productId;
    }
}
