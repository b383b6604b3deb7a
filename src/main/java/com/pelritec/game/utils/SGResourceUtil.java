/*
 * Lets game-side code look up a resource id by name through PelriTecResourceUtil.getId.
 */
package com.pelritec.game.utils;

import android.content.Context;

import com.pelritec.sdk.utils.PelriTecResourceUtil;

public class SGResourceUtil {

    public static int getId(Context context, String name) {
        return PelriTecResourceUtil.getId(context, name);
    }
}
