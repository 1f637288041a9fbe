/*
 * Starts UploadService through an explicit intent from the application context. Each getInstance
 * call makes a new holder, so no instance is kept between calls.
 */
package com.dataeye.tracking.sdk.core.component;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the SDK's UploadService.
 */
public class ServiceStarter {

    private final Context context;

    private ServiceStarter(Context context) {
        this.context = context;
    }

    public static ServiceStarter getInstance(Context context) {
        return new ServiceStarter(context.getApplicationContext());
    }

    public void start() {
        context.startService(new Intent(context, UploadService.class));
    }
}
