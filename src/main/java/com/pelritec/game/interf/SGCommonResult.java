/*
 * Callback for initWithConfig, given the parsed server result and a null bundle.
 */
package com.pelritec.game.interf;

import android.os.Bundle;

import com.pelritec.game.model.SGResult;

public interface SGCommonResult {
    void onComplete(SGResult result, Bundle bundle);
}
