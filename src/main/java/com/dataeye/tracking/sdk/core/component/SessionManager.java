/*
 * Measures the time between onResume and onPause and reports it as a duration event.
 */
package com.dataeye.tracking.sdk.core.component;

import com.dataeye.tracking.sdk.core.util.TimeProvider;

/**
 * The play session: it starts on resume; on pause its length in milliseconds is kept as the
 * built-in event _DESelf_Session.
 */
public class SessionManager {

    private static long startTime;

    public static synchronized void onResume() {
        startTime = TimeProvider.currentTime();
    }

    public static synchronized void onPause() {
        // A startTime of zero means no session is open, so a pause without a prior resume, or a
        // second pause, reports nothing. Resume at 1000 and pause at 4000 keeps a duration of
        // 3000.
        if (startTime == 0) {
            return;
        }
        EventReporter.reportEvent("_DESelf_Session", TimeProvider.currentTime() - startTime);
        startTime = 0;
    }
}
