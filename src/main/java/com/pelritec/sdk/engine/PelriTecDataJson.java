package com.pelritec.sdk.engine;

import com.pelritec.game.model.SGResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's {code, msg, data} answer; a body that is not such JSON reads as a failed
 * result with code -1.
 */
public class PelriTecDataJson {

    private SGResult result;

    private JSONObject data;

    public PelriTecDataJson init(String body) {
        try {
            JSONObject json = new JSONObject(body);
            result = new SGResult(json.getInt("code"), json.optString("msg"));
            data = json.optJSONObject("data");
        } catch (JSONException e) {
            result = new SGResult(-1, body);
        }
        if (data == null) {
            data = new JSONObject();
        }
        return this;
    }

    public SGResult getResult() {
        return result;
    }

    public JSONObject getData() {
        return data;
    }
}
