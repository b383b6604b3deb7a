/*
 * Stand-in for the Adjust attribution SDK, an ad service that is not rebuilt and not served as a
 * jar: it prints what it is given and keeps the tracked events in order.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig config) {
        System.out.println("Adjust onCreate " + config.appToken + " " + config.environment);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        System.out.println("Adjust trackEvent " + event.eventToken + " " + event.callbackParameters + " " + event.revenue + " " + event.currency);
        trackedEvents.add(event);
    }
}
