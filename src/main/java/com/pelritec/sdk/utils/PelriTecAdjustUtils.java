package com.pelritec.sdk.utils;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

/**
 * Attribution reports. Event tokens come from the adjust_event_tokens array, indexed by the game's
 * event type, and the purchase token from adjust_purchase_token; both are read at init.
 */
public class PelriTecAdjustUtils {

    private static String[] eventTokens = new String[0];

    private static String purchaseToken;

    public static void init(Context context, boolean debug) {
        eventTokens = context.getResources().getStringArray(PelriTecResourceUtil.getIdentifier(context, "adjust_event_tokens", "array"));
        purchaseToken = context.getString(PelriTecResourceUtil.getString(context, "adjust_purchase_token"));
        String appToken = context.getString(PelriTecResourceUtil.getString(context, "adjust_app_token"));
        Adjust.onCreate(new AdjustConfig(context, appToken, debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    /**
     * An event type with no token tracks nothing.
     */
    public static void reportAdjustData(int eventType, String roleId, String roleName) {
        if (eventType < 0 || eventType >= eventTokens.length) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventTokens[eventType]);
        event.addCallbackParameter("roleId", roleId);
        event.addCallbackParameter("roleName", roleName);
        Adjust.trackEvent(event);
    }

    public static void paymentReport(float revenue) {
        AdjustEvent event = new AdjustEvent(purchaseToken);
        event.setRevenue(revenue, "USD");
        Adjust.trackEvent(event);
    }
}
