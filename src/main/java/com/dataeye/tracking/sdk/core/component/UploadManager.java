/*
 * Builds one JSON body from the cached events plus appId, channel, UID and version, and posts it
 * to UPLOAD_URL on the worker thread. upload() only queues the work and returns at once; send()
 * makes the request. Events stay cached on any failure, so the next periodic run or uploadNow
 * sends them again.
 */
package com.dataeye.tracking.sdk.core.component;

import android.content.Context;

import com.dataeye.tracking.sdk.core.SdkCore;
import com.dataeye.tracking.sdk.core.VersionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts the cached events as JSON to the tracking collector, on the SDK's worker thread. Sent
 * events leave the cache only when the collector answers 2xx.
 */
public class UploadManager {

    public static final String UPLOAD_URL = "https://api.example/api/tracking/upload";

    /**
     * @param context null before init, when nothing is sent
     */
    public static void upload(final Context context) {
        // SdkCore.getContext() is null until init succeeds, so calls before then are ignored.
        if (context == null) {
            return;
        }
        // Queued on the single worker, so sends never overlap and never run on the caller's
        // thread.
        SdkCore.worker.execute(new Runnable() {
            @Override
            public void run() {
                send(context);
            }
        });
    }

    private static void send(Context context) {
        List<JSONObject> events = EventReporter.cached();
        // With nothing cached, no request is made.
        if (events.isEmpty()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("appId", SdkCore.appId);
            body.put("channel", SdkCore.channel);
            body.put("uid", UidProvider.getUid());
            body.put("version", VersionManager.getVersion(context));
            body.put("events", new JSONArray(events));
            conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setRequestMethod("POST");
            // Five-second connect and read limits keep a dead network from holding the worker.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            os.close();
            int code = conn.getResponseCode();
            // Integer division: codes 200 to 299 remove the snapshot, while 404 gives 4 and keeps
            // the events.
            if (code / 100 == 2) {
                EventReporter.remove(events);
            } else {
                Logger.log("upload refused, code " + code);
            }
        } catch (Exception e) {
            Logger.log("upload failed", e);
        } finally {
            if (conn != null) {
                // Released on every path, including failures.
                conn.disconnect();
            }
        }
    }
}
