/*
 * Stands in for the game's side in Robolectric tests. declare writes the meta-data and launcher
 * activity that an AndroidManifest.xml would give. recorder turns every listener callback into a
 * string in the caller's list, and await idles the main looper while polling a condition. Tests
 * declare first, then create activities and init the SDK, then await callbacks.
 */
package com.zenvono.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The game's side of a run: what its AndroidManifest.xml gives the app (meta-data and a launcher
 * activity), a listener that records callbacks, and a wait that runs the main looper.
 */
public class GameApp {

    public static Application declare(int appId, String appKey, String channel, Class<? extends Activity> launcher) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Bundle metaData = new Bundle();
        // AF_APPID is stored as an int, the others as strings.
        metaData.putInt("AF_APPID", appId);
        metaData.putString("AF_APPKEY", appKey);
        metaData.putString("AF_CHANNELID", channel);
        // Replaces the whole meta-data bundle, so a second call, e.g. with another key, overrides
        // the first.
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ComponentName component = new ComponentName(app, launcher);
        // Together with the MAIN and LAUNCHER filter below, this makes the activity the app's
        // launcher.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return app;
    }

    /** Each callback as its name and arguments, e.g. "onLoginSuccess[guest, id]". */
    public static ZenvoNoSDKListener recorder(final List<String> calls) {
        return (ZenvoNoSDKListener) Proxy.newProxyInstance(GameApp.class.getClassLoader(),
                new Class[]{ZenvoNoSDKListener.class}, (proxy, method, args) -> {
                    // A call without arguments gets a null array and is recorded by name alone,
                    // e.g. onInitSuccess.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    /** Runs the main looper until done holds; fails after 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of 20 ms sleep give the 15 s limit.
        for (int i = 0; i < 750; i++) {
            // Idling first runs main-thread work, such as posted callbacks, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
