/*
 * Gets the payment outcome: an order error, or the mapped purchase result.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public interface SGPayCallBackInf {
    void onPay(SGResult result);
}
