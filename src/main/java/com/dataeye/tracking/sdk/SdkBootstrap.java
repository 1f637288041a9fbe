/*
 * Creates the single worker thread on which the tracking SDK's uploads and periodic schedule run.
 */
package com.dataeye.tracking.sdk;

import com.dataeye.tracking.sdk.core.SdkCore;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One-time setup, run when DCTrackingAgent loads: the background worker that uploads and the
 * periodic upload run on.
 */
public class SdkBootstrap {

    public void init() {
        // A second call keeps the existing worker, so schedules already on it survive.
        if (SdkCore.worker != null) {
            return;
        }
        // One thread runs queued uploads one after another, in the order they were queued.
        SdkCore.worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "DCTracking-worker");
                // Daemon, so the worker never keeps the process from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
