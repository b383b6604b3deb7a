package com.pelritec.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PelriTecUser {

    private String uid;

    private String token;

    /**
     * Channels the account is bound to; the first entry is the literal "null" while it is unbound.
     */
    private List<String> bindChannel;

    public PelriTecUser(String uid, String token, List<String> bindChannel) {
        this.uid = uid;
        this.token = token;
        this.bindChannel = bindChannel;
    }

    /**
     * Reads the server's login data: uid, token and the bindChannel array.
     */
    public static PelriTecUser fromJson(JSONObject data) {
        List<String> bindChannel = new ArrayList<>();
        JSONArray channels = data.optJSONArray("bindChannel");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            bindChannel.add(channels.optString(i));
        }
        return new PelriTecUser(data.optString("uid"), data.optString("token"), bindChannel);
    }

    /**
     * The login message the game hands its own server: {"uid", "token"}.
     */
    public String loginMessage() {
        try {
            return new JSONObject().put("uid", uid).put("token", token).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getUid() {
        return uid;
    }

    public List<String> getBindChannel() {
        return bindChannel;
    }
}
