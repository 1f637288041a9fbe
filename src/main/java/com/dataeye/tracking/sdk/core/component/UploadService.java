/*
 * Uploads the cache when started, then stops itself.
 */
package com.dataeye.tracking.sdk.core.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dataeye.tracking.sdk.core.SdkCore;

/**
 * Uploads what is cached, through UploadManager; nothing before init.
 */
public class UploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before init the context is null, and upload returns without sending.
        UploadManager.upload(SdkCore.getContext());
        stopSelf(startId);
        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
