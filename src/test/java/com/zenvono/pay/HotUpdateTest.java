/*
 * Tests the payment SDK's update check at init against a stub server that knows app 10001 and
 * holds a patch for the com.zenvono.pay bundle. Each test declares the app's meta-data, serves a
 * patch whose config.ini names a package, and inits the SDK with a recording listener. It then
 * checks the dialog, toast, patch file, reported SDK version and callbacks. Cases covered: a patch
 * that is taken, one that is dropped, a missing or refusing server, and a restart after update.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jaltador.small.Small;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /**
     * Bundle name under which the patch is served and looked up in Small.
     */
    private static final String PAY = "com.zenvono.pay";
    /**
     * Filled by GameApp.recorder with each listener callback.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;
    private StubServer server;

    @Before
    public void setUp() {
        // A plain Activity is declared as launcher; the restart test expects its alarm to target
        // it.
        GameApp.declare(10001, "key-10001", "ch01", Activity.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The update server, knowing app 10001, holding a patch whose config.ini names pkg. */
    private byte[] serve(String pkg) throws Exception {
        // A zip whose only entry is assets/config.ini with one pkg line, e.g. pkg=zenvono.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(apk);
        zip.putNextEntry(new ZipEntry("assets/config.ini"));
        zip.write(("pkg=" + pkg + "\n").getBytes());
        zip.close();
        server = new StubServer();
        server.addApp("10001", "key-10001");
        server.addPatch(PAY, 4430, "4.4.3.0", apk.toByteArray());
        server.start();
        // Returns the served bytes so a test can compare them with the stored patch.
        return apk.toByteArray();
    }

    private void sdkInit(boolean isRestartApp) throws Exception {
        ZenvoNoSDK.init(activity.getApplication());
        ZenvoNoSDK.sdkInit(activity, isRestartApp, GameApp.recorder(calls));
    }

    private long downloads() {
        // Counts only requests under /patch/, which are the downloads.
        return server.received().stream().filter(r -> r.path.startsWith("/patch/")).count();
    }

    @Test
    public void trustedPatchIsTakenThenReported() throws Exception {
        byte[] apk = serve("zenvono");
        sdkInit(false);
        GameApp.await(() -> calls.contains("onInitSuccess"));
        // A dialog is expected while the update runs.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        byte[] patch = Files.readAllBytes(Small.getBundle(PAY).getPatchFile().toPath());
        // The stored patch file must equal the served bytes exactly.
        assertArrayEquals(apk, patch);
        assertEquals("4.4.3.0", ZenvoNoSDK.getSDKVersion());
        // the request carries the app's meta-data, and its sign was made with AF_APPKEY
        String request = server.received().get(0).body;
        // The first request body is expected to carry the declared meta-data as form fields,
        // _appid 10001 and _rid ch01.
        assertTrue(request, request.contains("_appid=10001&") && request.contains("_rid=ch01&"));

        calls.clear();
        // A second init with the same patch must not download again: one download in all, and
        // Small reports version 4430.
        sdkInit(false);
        GameApp.await(() -> calls.contains("onInitSuccess"));
        assertEquals(1, downloads());
        assertEquals(4430, (int) Small.getBundleVersions().get(PAY));
    }

    @Test
    public void untrustedPatchIsDropped() throws Exception {
        // A config.ini naming another package is downloaded once but not kept.
        serve("other");
        sdkInit(false);
        GameApp.await(() -> calls.contains("onInitSuccess"));
        assertEquals(1, downloads());
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(Small.getBundle(PAY).getPatchFile().exists());
        assertEquals("4.4.2.0", ZenvoNoSDK.getSDKVersion());
    }

    @Test
    public void wrongKeyOrNoServerGoesStraightToInit() throws Exception {
        // With no server at all, init still succeeds.
        sdkInit(false);
        GameApp.await(() -> calls.contains("onInitSuccess"));

        serve("zenvono");
        // Redeclaring with a wrong key must give exactly one request, no dialog and an unchanged
        // version.
        GameApp.declare(10001, "wrong-key", "ch01", Activity.class);
        calls.clear();
        sdkInit(false);
        GameApp.await(() -> calls.contains("onInitSuccess"));
        assertEquals(1, server.received().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("4.4.2.0", ZenvoNoSDK.getSDKVersion());
    }

    @Test
    public void restartsAppAfterUpdateWhenAsked() throws Exception {
        serve("zenvono");
        // With isRestartApp, a restart toast is expected instead of init success.
        sdkInit(true);
        GameApp.await(() -> "游戏重启中,请稍后".equals(ShadowToast.getTextOfLatestToast()));
        // Three seconds of main-looper time let the delayed restart run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's intent must target the declared launcher activity.
        assertEquals(Activity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // The process is expected to be killed, and onInitSuccess never arrives.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(calls.contains("onInitSuccess"));
    }
}
