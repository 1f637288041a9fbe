/*
 * Gives the wall-clock time that event times and session lengths use.
 */
package com.dataeye.tracking.sdk.core.util;

public class TimeProvider {

    /**
     * @return the current time in milliseconds
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
