/*
 * Turns each reported event into a JSON object with its name, its time in milliseconds and one
 * optional extra field, and holds these in a shared in-memory list. UploadManager takes a copy
 * with cached() and, after a successful send, hands the same objects back to remove().
 */
package com.dataeye.tracking.sdk.core.component;

import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.util.TimeProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps each event (name, time, and params, count or duration) in the SDK's cache until
 * UploadManager has sent it. An empty name is not kept.
 */
public class EventReporter {

    /**
     * Guarded by its own monitor, since game threads add to it while the worker reads and removes.
     */
    private static final List<JSONObject> cache = new ArrayList<JSONObject>();

    public static void reportEvent(String name) {
        keep(name, null, null);
    }

    public static void reportEvent(String name, Map params) {
        keep(name, "params", params);
    }

    public static void reportEvent(String name, int count) {
        keep(name, "count", count);
    }

    /**
     * An int argument picks the count overload, so a duration must be passed as a long, e.g.
     * 4500L.
     */
    public static void reportEvent(String name, long duration) {
        keep(name, "duration", duration);
    }

    private static void keep(String name, String key, Object value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("time", TimeProvider.currentTime());
            // A map becomes a nested JSON object, e.g. {item=sword} turns into
            // "params":{"item":"sword"}.
            if (value instanceof Map) {
                value = new JSONObject((Map) value);
            }
            // With no key, only name and time are stored.
            if (key != null) {
                event.put(key, value);
            }
            synchronized (cache) {
                cache.add(event);
            }
        } catch (Exception e) {
            // A failure drops only this event; the caller sees no exception.
            Logger.log("event " + name + " dropped", e);
        }
    }

    public static List<JSONObject> cached() {
        synchronized (cache) {
            // Returns a copy, so the caller can iterate while events keep arriving.
            return new ArrayList<JSONObject>(cache);
        }
    }

    public static void remove(List<JSONObject> sent) {
        synchronized (cache) {
            // Removes just the sent objects; events added since the snapshot stay for the next
            // upload.
            cache.removeAll(sent);
        }
    }
}
