/*
 * Drives the ZenvoNoSDK facade under Robolectric the way a game does and checks that each call
 * reaches ZenvoNoPaySDK. Results come back two ways: listener callbacks, which GameApp.recorder
 * writes into calls, and calls the plugin only records, which are read back from the log under tag
 * "ZenvoNoPaySDK". setUp clears the facade's static proxy and both debug flags before each test. A
 * test must run startSdk, which calls init, then sdkInit, then waits for onInitSuccess, before it
 * uses the plugin.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.zenvono.pay.entity.OrderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The facade as a game calls it, with no update server reachable. */
@RunWith(RobolectricTestRunner.class)
public class ZenvoNoSDKTest {

    /**
     * Entries look like "onLoginSuccess[guest, <openId>]"; after startSdk index 0 always holds
     * "onInitSuccess", so a test's own callbacks start at index 1.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        // a new app process: no plugin proxy yet, debug off
        Reflect.setStaticFieldValue(ZenvoNoSDK.class, "sProxyInstance", null);
        ZenvoNoSDK.setDebugMode(false);
        // ZenvoNoPaySDK.getInstance returns one static instance, so a debug flag set by an earlier
        // test would still be set here.
        ZenvoNoPaySDK.getInstance().setDebugMode(false);
        GameApp.declare(10001, "key-10001", "ch01", Activity.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startSdk() throws Exception {
        ZenvoNoSDK.init(activity.getApplication());
        ZenvoNoSDK.sdkInit(activity, GameApp.recorder(calls));
        // Once this returns, calls holds exactly one entry, which
        // sdkInitReachesPluginAndPassesDebugFlag asserts.
        GameApp.await(() -> calls.contains("onInitSuccess"));
    }

    /** What the plugin logged for the calls that it only records. */
    private static List<String> pluginLog() {
        // ZenvoNoPaySDK.log writes the method name followed by Arrays.toString of the arguments,
        // e.g. "roleUpgrade[11, 9000]". Listener callbacks never reach this tag, so only the
        // record-only calls show up.
        return ShadowLog.getLogsForTag("ZenvoNoPaySDK").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void sdkInitReachesPluginAndPassesDebugFlag() throws Exception {
        ZenvoNoSDK.setDebugMode(true);
        // The flag set on the facade before start is not yet on the plugin; it is passed on only
        // during sdkInit.
        assertFalse(ZenvoNoPaySDK.getInstance().isDebugMode());
        startSdk();
        assertEquals(List.of("onInitSuccess"), calls);
        assertTrue(ZenvoNoPaySDK.getInstance().isDebugMode());
        ZenvoNoPaySDK.getInstance().setDebugMode(false);
        // The facade reads the flag back from the plugin, so it answers false here even though
        // true was set on the facade at the start of the test.
        assertFalse(ZenvoNoSDK.isDebugMode());
    }

    @Test
    public void accountSignsGuestInAndOut() throws Exception {
        assertFalse(ZenvoNoSDK.isLogin());
        // The facade gives "" rather than null both before start and after Logout, although the
        // plugin's getOpenId returns null once signed out.
        assertEquals("", ZenvoNoSDK.getOpenId());
        startSdk();
        ZenvoNoSDK.Login(activity);
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals("onLoginSuccess[guest, " + ZenvoNoSDK.getOpenId() + "]", calls.get(1));
        ZenvoNoSDK.changeAccount(activity);
        assertFalse(ZenvoNoSDK.isLogin());
        ZenvoNoSDK.Login(activity);
        ZenvoNoSDK.Logout(activity);
        assertEquals("", ZenvoNoSDK.getOpenId());
        // Order traced: 0 onInitSuccess, 1 first login, 2 onChangeUser, 3 second login, 4
        // onLogout.
        assertEquals("onChangeUser", calls.get(2));
        assertEquals("onLogout", calls.get(4));
        ZenvoNoSDK.viewUserInfo(activity);
        ZenvoNoSDK.hideChangeAccount(true);
        assertEquals(List.of("anfanViewUserInfo[]", "hideChangeAccount[true]"), pluginLog());
    }

    @Test
    public void bothPayCallsAnswerUnpaid() throws Exception {
        startSdk();
        OrderInfo order = new OrderInfo("o1", "6.00", "gems", "60 gems");
        ZenvoNoSDK.pay(activity, order, "cp1");
        // The eight-argument pay ends in the same failure as the three-argument one, so both
        // messages read "unpaid: no billing service here (cpN)" with their own cpOrderId.
        ZenvoNoSDK.pay(activity, order, "cp2", "6.00", "p1", "gems", "60 gems", 1);
        ZenvoNoSDK.resetPayStatus(activity);
        assertTrue(calls.get(1).startsWith("onPayFailure[unpaid") && calls.get(1).contains("cp1"));
        assertTrue(calls.get(2).startsWith("onPayFailure[unpaid") && calls.get(2).contains("cp2"));
        // Pay failures go to the listener, not the log, so resetPayStatus is the only logged
        // entry.
        assertEquals(List.of("resetPayStatus[]"), pluginLog());
    }

    @Test
    public void orderInfoSurvivesParcel() {
        OrderInfo order = new OrderInfo("o1", "6.00", "gems", "60 gems");
        order.setGenerateOrderId("g1");
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        OrderInfo back = OrderInfo.CREATOR.createFromParcel(parcel);
        assertEquals(List.of("o1", "6.00", "gems", "60 gems", "g1"), List.of(back.getOrderId(),
                back.getPayAmount(), back.getGoodsName(), back.getGoodsDesc(), back.getGenerateOrderId()));
    }

    @Test
    public void roleDataReachesPlugin() throws Exception {
        startSdk();
        // Arguments appear in the log in call order, the int level included: "setRoleData[r1,
        // hero, 10, s1, zone1]".
        ZenvoNoSDK.setRoleData(activity, "r1", "hero", 10, "s1", "zone1");
        ZenvoNoSDK.roleUpgrade(activity, 11, "9000");
        assertEquals(List.of("setRoleData[r1, hero, 10, s1, zone1]", "roleUpgrade[11, 9000]"), pluginLog());
    }

    @Test
    public void realNameCallsReachPlugin() throws Exception {
        startSdk();
        ZenvoNoSDK.realNameRegister(activity);
        ZenvoNoSDK.preventWallowQuery(activity);
        assertEquals(List.of("realNameRegister[]", "preventWallowQuery[]"), pluginLog());
    }

    @Test
    public void eventsReachPlugin() throws Exception {
        startSdk();
        // A singleton map prints as "{k=v}", which keeps the expected log lines fixed.
        Map<String, String> data = Collections.singletonMap("k", "v");
        ZenvoNoSDK.onEvent(activity, "e1", data);
        ZenvoNoSDK.firstSpecialAction(activity, data);
        ZenvoNoSDK.secondSpecialAction(activity, data);
        ZenvoNoSDK.thirdSpecialAction(activity, data);
        assertEquals(List.of("onEvent[e1, {k=v}]", "firstSpecialAction[{k=v}]", "secondSpecialAction[{k=v}]",
                "thirdSpecialAction[{k=v}]"), pluginLog());
    }

    @Test
    public void sdkInfoComesFromBundleRegistryAndMetaData() throws Exception {
        // Before startSdk the channel ID is the empty string, not null.
        assertEquals("", ZenvoNoSDK.getChannelID());
        startSdk();
        assertEquals("4.4.2.0", ZenvoNoSDK.getSDKVersion());
        assertEquals("ch01", ZenvoNoSDK.getChannelID());
        ZenvoNoSDK.openSDKActivity(activity, 2);
        assertEquals(List.of("openSDKActivity[2]"), pluginLog());
    }
}
