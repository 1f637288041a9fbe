/*
 * Holds the tracking SDK's shared static state. init checks its arguments, stores the application
 * context, appId and channel, and makes sure a UID exists. It then starts a fixed-rate task on the
 * worker that calls UploadManager.upload. The worker must exist before init or resume; pause and
 * resume cancel and restart that task.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.component.UidProvider;
import com.dataeye.tracking.sdk.core.component.UploadManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * SDK state: the application context, appId and channel kept at init, and the periodic upload.
 */
public class SdkCore {

    public static volatile boolean isInitialized = false;

    /**
     * Upload interval in milliseconds; DCTrackingAgent.setUploadInterval changes it before init.
     */
    public static int uploadInterval = 5 * 60 * 1000;

    public static String appId;
    public static String channel;

    /**
     * Set once by SdkBootstrap.
     */
    public static ScheduledExecutorService worker;

    private static Context context;
    /**
     * Non-null while the periodic upload is scheduled; read and changed only under the class lock.
     */
    private static ScheduledFuture<?> periodicUpload;

    /**
     * @throws IllegalArgumentException when the context or appId is missing; the SDK then stays
     *                                  uninitialised
     */
    public static synchronized void init(Context ctx, String appId, String channel) {
        // Both checks run before any field changes, so a rejected call leaves earlier state as it
        // was.
        if (ctx == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
        // Keeps the application context rather than the caller's, so an activity is not held.
        context = ctx.getApplicationContext();
        SdkCore.appId = appId;
        SdkCore.channel = channel;
        UidProvider.getUid(context, appId);
        // Set only after the UID exists, so an initialised SDK always has one.
        isInitialized = true;
        resume();
    }

    /**
     * Restarts the periodic upload; does nothing while it runs.
     */
    public static synchronized void resume() {
        if (periodicUpload != null) {
            return;
        }
        // The interval is read here, so a later change applies only after pause and resume. With
        // 300000 ms, the first upload runs five minutes after scheduling, not at once.
        periodicUpload = worker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                UploadManager.upload(context);
            }
        }, uploadInterval, uploadInterval, TimeUnit.MILLISECONDS);
    }

    public static synchronized void pause() {
        if (periodicUpload != null) {
            // Passing false lets an upload already running finish.
            periodicUpload.cancel(false);
            periodicUpload = null;
        }
    }

    public static Context getContext() {
        return context;
    }
}
