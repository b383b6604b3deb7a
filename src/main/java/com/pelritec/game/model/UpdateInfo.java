/*
 * The version check's answer; a missing field from the server reads as false or an empty url.
 */
package com.pelritec.game.model;

public class UpdateInfo {

    private boolean update;

    private String url;

    public UpdateInfo(boolean update, String url) {
        this.update = update;
        this.url = url;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getUrl() {
        return url;
    }
}
