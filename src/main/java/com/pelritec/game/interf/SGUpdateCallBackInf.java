/*
 * Gets the version check's answer, or null when the server refused it.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.UpdateInfo;

public interface SGUpdateCallBackInf {
    void onResult(UpdateInfo updateInfo);
}
