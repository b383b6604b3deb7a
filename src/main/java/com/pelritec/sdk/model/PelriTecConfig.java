package com.pelritec.sdk.model;

import android.app.Activity;

public class PelriTecConfig {
    /**
     * The game's activity, set by SGGameProxy.onCreate; the purchase store and SDK screens use it.
     */
    public static Activity s_Activity;

    /**
     * The logged-in account, null while nobody is logged in.
     */
    public static PelriTecUser user;
}
