/*
 * Loads or creates the UID for an appId under the key uid_ plus appId, and caches it in static
 * fields for uploads.
 */
package com.dataeye.tracking.sdk.core.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.dataeye.tracking.sdk.core.VersionManager;

import java.util.UUID;

/**
 * A UID per appId, made once and kept in SharedPreferences.
 */
public class UidProvider {

    /**
     * True once a UID exists; getUid() then gives it.
     */
    public static volatile boolean available = false;

    private static String uid = "";

    public static String getUid() {
        return uid;
    }

    public static synchronized String getUid(Context context, String appId) {
        SharedPreferences prefs = VersionManager.prefs(context);
        String key = "uid_" + appId;
        String id = prefs.getString(key, null);
        if (id == null) {
            // A random UUID without dashes: 32 lowercase hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        // The static value follows the last appId asked for; a different appId gets its own stored
        // UID.
        uid = id;
        available = true;
        return id;
    }
}
