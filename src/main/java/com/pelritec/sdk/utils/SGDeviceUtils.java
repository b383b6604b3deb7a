package com.pelritec.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SGDeviceUtils {

    /**
     * Made once and kept in preferences, so every later call and start gives the same id.
     */
    public static String getOpenUDID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pelritec_device", Context.MODE_PRIVATE);
        String udid = sharedPreferences.getString("openudid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().toUpperCase();
            sharedPreferences.edit().putString("openudid", udid).commit();
        }
        return udid;
    }
}
