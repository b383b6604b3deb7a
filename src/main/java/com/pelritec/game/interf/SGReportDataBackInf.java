/*
 * Gets the server's parsed result for a role or action report.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public interface SGReportDataBackInf {
    void onCallBack(SGResult result);
}
