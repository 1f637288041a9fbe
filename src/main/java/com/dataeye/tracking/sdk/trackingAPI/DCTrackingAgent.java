/*
 * Static entry point that gates SDK work on SdkCore.isInitialized. Loading the class runs
 * SdkBootstrap once and clears appId. initWithAppIdAndChannelId records the key only when
 * SdkCore.init returns normally. After init, resume and pause forward to SdkCore and
 * SessionManager, while setUploadInterval is accepted only before init. getUID picks its lookup by
 * whether appId is set.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.SdkBootstrap;
import com.dataeye.tracking.sdk.core.SdkCore;
import com.dataeye.tracking.sdk.core.VersionManager;
import com.dataeye.tracking.sdk.core.component.Logger;
import com.dataeye.tracking.sdk.core.component.ServiceStarter;
import com.dataeye.tracking.sdk.core.component.SessionManager;
import com.dataeye.tracking.sdk.core.component.UidProvider;
import com.dataeye.tracking.sdk.core.component.UploadManager;

/**
 * DataEye SDK
 * <p>
 * SDK基础类，提供 SDK 初始化，暂停、恢复，上传数据
 */
public class DCTrackingAgent {

    /**
     * Empty until an init succeeds; getUID reads it to choose the key-based UID lookup.
     */
    private static String appId;

    static {
        new SdkBootstrap().init();
        appId = "";
    }

    /**
     * SDK初始化函数
     *
     * @param context
     * @param apiKey  AppId
     * @param channel 渠道号
     */
    public static void initWithAppIdAndChannelId(Context context, String apiKey, String channel) {
        try {
            SdkCore.init(context, apiKey, channel);
            // Set after SdkCore.init, so an init that throws leaves appId empty.
            appId = apiKey;
        } catch (Exception e) {
            Logger.log("DataEye SDK init error , reason:" + e.getMessage(), e);
        }
    }

    /**
     * 恢复SDK服务
     *
     * @param context
     */
    public static void resume(Context context) {
        // Any Throwable here is dropped without logging, unlike pause, which lets exceptions
        // propagate to the caller.
        try {
            if (SdkCore.isInitialized) {
                SdkCore.resume();
                SessionManager.onResume();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 暂停SDK服务
     *
     * @param context
     */
    public static void pause(Context context) {
        if (SdkCore.isInitialized) {
            SdkCore.pause();
            SessionManager.onPause();
            ServiceStarter.getInstance(context).start();
        }
    }


    /**
     * 设置当前游戏版本号
     *
     * @param context
     * @param version
     */
    public static void setVersion(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        VersionManager.setVersion(context, version);
    }

    /**
     * 获取设备用户ID
     *
     * @param context
     * @return
     */
    public static String getUID(Context context) {
        // Not being initialized is only logged; the lookup below still runs.
        if (!SdkCore.isInitialized) {
            Logger.log("Invoke DCAgent.getUID() fail , DataEye SDK need init first! ");
        }

        String uid = "";
        if (UidProvider.available) {
            uid = UidProvider.getUid();
        }
        // When appId is set, this result replaces the no-argument lookup above; otherwise uid
        // stays empty unless UidProvider.available is true.
        if (!(appId == null || appId.equals(""))) {
            uid = UidProvider.getUid(context, appId);
        }
        return uid;
    }

    /**
     * 设置上传频率，须在SDK初始化之前调用
     *
     * @param seconds 上传间隔（秒）
     */
    public static void setUploadInterval(int seconds) {
        if (SdkCore.isInitialized) {
            Logger.log("Invoke DCAgent.setUploadInterval() must before DataEye SDK init");
            return;
        }
        // The accepted range is 30 to 43200 seconds inclusive; for example 60 is stored as 60000
        // milliseconds, while 29 or 43201 is logged and ignored.
        if (seconds < 30 || seconds > 12 * 60 * 60) {
            Logger.log("Warring: Upload Interval must be greater than 30 seconds and less than 12 hours ");
            return;
        }
        SdkCore.uploadInterval = seconds * 1000;
    }

    /**
     * 主动上传缓存数据
     */
    public static void uploadNow() {
        if (!SdkCore.isInitialized) {
            Logger.log("Invoke DCAgent.uploadNow() Ignored,  DataEye SDK need init first");
            return;
        }
        Logger.log("Invoke DCAgent.uploadNow success,  at：" + System.currentTimeMillis());
        // Uploads with the context SdkCore holds, since this method takes none.
        UploadManager.upload(SdkCore.getContext());
    }
}
