package com.pelritec.sdk.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum PelriTecThreadUtils {
    INSTANCE;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs the runnable once on the SDK's background thread after delay seconds.
     */
    public void scheduledExecutorService(long delay, Runnable runnable) {
        executor.schedule(runnable, delay, TimeUnit.SECONDS);
    }
}
