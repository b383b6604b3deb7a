package com.pelritec.sdk;

import android.view.WindowManager;

public class PelriTecGameSDK {
    /**
     * Layout of the floating user-center window, shared with the float view that moves it.
     */
    public static WindowManager.LayoutParams windowParams;
}
