/*
 * Tests the tracking SDK through DCTrackingAgent, DCTrackingEvent and DCTrackingPoint as a game
 * would, checking what arrives at a stub collector. setUp resets the shared static state so each
 * test starts like a fresh process. received() polls the stub and checks each body's UID, appId
 * and channel while gathering events. The tests cover init and interval rules, the session on
 * pause, the version field, event fields, effect points and resending after a failed upload.
 */
package com.dataeye.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dataeye.tracking.sdk.core.SdkCore;
import com.dataeye.tracking.sdk.core.component.EventReporter;
import com.dataeye.tracking.sdk.core.component.UidProvider;
import com.dataeye.tracking.sdk.core.component.UploadService;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingEvent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.zenvono.pay.GameApp;
import com.zenvono.pay.Reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The tracking SDK as a game calls it, against the stub collector. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Five minutes in milliseconds, the interval SdkCore starts with.
     */
    private static final int DEFAULT_INTERVAL = 5 * 60 * 1000;
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // a new app process: not initialised, no UID yet, nothing cached
        SdkCore.pause();
        // The pause just above cancels a schedule left by an earlier test; without it, resume
        // would keep that old task and its interval.
        SdkCore.isInitialized = false;
        SdkCore.uploadInterval = DEFAULT_INTERVAL;
        Reflect.setStaticFieldValue(DCTrackingAgent.class, "appId", "");
        UidProvider.available = false;
        // Empties the cache by removing a full copy of it.
        EventReporter.remove(EventReporter.cached());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void serve() throws Exception {
        server = new StubServer();
        server.start();
    }

    /** The events that the collector received, each upload with the app's UID, once there are count of them. */
    private List<JSONObject> received(int count) throws Exception {
        // Rebuilt on every poll from all requests so far, so events are not counted twice.
        List<JSONObject> events = new ArrayList<JSONObject>();
        GameApp.await(() -> {
            events.clear();
            for (StubServer.Received r : server.received()) {
                try {
                    JSONObject body = new JSONObject(r.body);
                    // assertEquals throws an Error, which the catch below does not take, so a
                    // wrong UID fails the test at once.
                    assertEquals(DCTrackingAgent.getUID(app), body.getString("uid"));
                    assertEquals("app1 ch1", body.getString("appId") + " " + body.getString("channel"));
                    JSONArray list = body.getJSONArray("events");
                    for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i));
                } catch (Exception e) {
                    // BooleanSupplier cannot throw checked exceptions, so JSON errors are rethrown
                    // as assertion failures.
                    throw new AssertionError(e);
                }
            }
            // Done at count or more; callers that need an exact number assert it themselves.
            return events.size() >= count;
        });
        return events;
    }

    private void init() {
        DCTrackingAgent.initWithAppIdAndChannelId(app, "app1", "ch1");
    }

    @Test
    public void initTakesUidAndIntervalOnlyBefore() {
        // Expects 29 s and 43201 s to be refused and 43200 s to be taken as 43200000 ms, so the
        // accepted range is 30 s to 12 hours, given in seconds.
        DCTrackingAgent.setUploadInterval(29);
        DCTrackingAgent.setUploadInterval(12 * 60 * 60 + 1);
        assertEquals(DEFAULT_INTERVAL, SdkCore.uploadInterval);
        DCTrackingAgent.setUploadInterval(12 * 60 * 60);
        assertEquals(43200000, SdkCore.uploadInterval);
        DCTrackingAgent.setUploadInterval(30);
        // Before init the agent is expected to give an empty UID.
        assertEquals("", DCTrackingAgent.getUID(app));

        // A null context or an empty appId must leave the SDK uninitialised.
        DCTrackingAgent.initWithAppIdAndChannelId(null, "app1", "ch1");
        DCTrackingAgent.initWithAppIdAndChannelId(app, "", "ch1");
        assertFalse(SdkCore.isInitialized);
        init();
        assertTrue(SdkCore.isInitialized);
        String uid = DCTrackingAgent.getUID(app);
        // The UID must be 32 hex characters, and the agent must give the same one UidProvider
        // holds.
        assertTrue(uid, uid.matches("[0-9a-f]{32}"));
        assertEquals(uid, UidProvider.getUid());
        // After init a new interval is ignored, so it stays at the 30000 ms set before.
        DCTrackingAgent.setUploadInterval(60);
        assertEquals(30000, SdkCore.uploadInterval);
    }

    @Test
    public void pauseEndsSessionAndStartsUploadService() throws Exception {
        serve();
        init();
        DCTrackingAgent.resume(app);
        DCTrackingAgent.pause(app);
        // pause is expected to start UploadService; Robolectric only records the start, so the
        // test runs the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        JSONObject session = received(1).get(0);
        assertEquals("_DESelf_Session", session.getString("name"));
        // Resume and pause come right after each other, so the duration may be 0.
        assertTrue(session.getLong("duration") >= 0);
    }

    @Test
    public void uploadsCarryGameVersion() throws Exception {
        serve();
        init();
        DCTrackingAgent.setVersion(app, "1.2.3");
        // An empty version is expected not to replace 1.2.3.
        DCTrackingAgent.setVersion(app, "");
        DCTrackingEvent.onEvent("open");
        DCTrackingAgent.uploadNow();
        received(1);
        assertEquals("1.2.3", new JSONObject(server.received().get(0).body).getString("version"));
    }

    @Test
    public void eventsKeepParamsCountAndDuration() throws Exception {
        serve();
        init();
        DCTrackingEvent.onEvent("open");
        DCTrackingEvent.onEvent("buy", Collections.singletonMap("item", "sword"));
        DCTrackingEvent.onEventCount("kills", 3);
        DCTrackingEvent.onEventDuration("level", 4500L);
        // An empty name is dropped, so four events are expected, in reporting order.
        DCTrackingEvent.onEvent("");
        DCTrackingAgent.uploadNow();
        List<JSONObject> events = received(4);
        assertEquals(4, events.size());
        assertEquals("open", events.get(0).getString("name"));
        assertEquals("sword", events.get(1).getJSONObject("params").getString("item"));
        assertEquals(3, events.get(2).getInt("count"));
        assertEquals(4500L, events.get(3).getLong("duration"));
    }

    @Test
    public void effectPointsAreUploadedAtOnceWithPrefixedNames() throws Exception {
        serve();
        init();
        // No uploadNow follows; these points are expected to reach the collector by themselves.
        DCTrackingPoint.setEffectPoint("level_up", Collections.singletonMap("level", "3"));
        DCTrackingPoint.login("a1");
        DCTrackingPoint.createAccount("a1");
        DCTrackingPoint.paymentSuccess("a1", "o1", 6.0, "CNY", "alipay");
        List<String> names = new ArrayList<String>();
        for (JSONObject event : received(4)) names.add(event.getString("name"));
        // A custom point gets the _DET_X_ prefix, while the built-in ones have fixed _DESelf_
        // names.
        assertEquals(List.of("_DET_X_level_up", "_DESelf_Account_Login", "_DESelf_Account_Create", "_DESelf_Payment"), names);
        // received is polled again; the amount arrives as the string 6.0.
        assertEquals("6.0", received(4).get(3).getJSONObject("params").getString("currencyAmount"));
    }

    @Test
    public void eventsFailedToUploadAreSentAtNextInterval() throws Exception {
        // At 300 ms, the periodic retry happens within the test.
        SdkCore.uploadInterval = 300; // below setUploadInterval's 30 s floor, to see the period in a test
        init();
        DCTrackingEvent.onEvent("offline");
        // No server runs yet, so this upload fails.
        DCTrackingAgent.uploadNow();
        // An empty task on the single worker completes only after the queued upload, so the cache
        // can then be checked.
        SdkCore.worker.submit(() -> { }).get();
        assertEquals(1, EventReporter.cached().size());
        serve();
        // Once the server is up, the periodic task, not uploadNow, sends the kept event.
        assertEquals("offline", received(1).get(0).getString("name"));
        // A 2xx answer finally empties the cache.
        GameApp.await(() -> EventReporter.cached().isEmpty());
    }
}
