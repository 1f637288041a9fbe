/*
 * Stores the game version string in the dc_tracking preferences file, which UidProvider shares,
 * and reads it back for each upload.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game version, kept in SharedPreferences so that every upload carries it.
 */
public class VersionManager {

    private static final String KEY_VERSION = "game_version";

    public static void setVersion(Context context, String version) {
        // commit writes synchronously before returning.
        prefs(context).edit().putString(KEY_VERSION, version).commit();
    }

    public static String getVersion(Context context) {
        // Gives an empty string when no version was ever set.
        return prefs(context).getString(KEY_VERSION, "");
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dc_tracking", Context.MODE_PRIVATE);
    }
}
