/*
 * Plays a game's part against both SDKs. The payment SDK is started with a listener whose init
 * success leads straight to sign-in, role data and a payment. In the same onCreate, the tracking
 * agent is set up, given an event and a payment point, and told to upload, without waiting on any
 * payment callback. Each callback is printed with a [game] prefix.
 */
package com.zenvono.example;

import android.app.Activity;
import android.os.Bundle;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingEvent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * The game's part: starts the SDK, then signs in, sends its role and pays; tracks alongside.
 */
public class GameActivity extends Activity {

    /**
     * Set by whichever pay callback arrives (success, failure or cancel), so a caller polling it
     * learns that the payment ended, not how it ended.
     */
    public boolean payAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because inside the anonymous listener, this refers to the listener, not the
        // activity.
        final Activity game = this;
        // Runs before sdkInit and hands over the application.
        ZenvoNoSDK.init(getApplication());
        ZenvoNoSDK.sdkInit(this, new ZenvoNoSDKListener() {
            @Override
            public void onInitSuccess() {
                print("onInitSuccess");
                // Login, role data and pay are issued only after init succeeded, in this order;
                // the order's amount 6.00 matches the 6.0 given to the tracking payment below.
                ZenvoNoSDK.Login(game);
                ZenvoNoSDK.setRoleData(game, "role1", "Hero", 10, "s1", "Zone 1");
                ZenvoNoSDK.pay(game, new OrderInfo("order1", "6.00", "60 gems", "a pack of 60 gems"), "cp-order-1");
            }

            @Override
            public void onInitFailure(String errorMessage) {
                print("onInitFailure " + errorMessage);
            }

            @Override
            public void onLoginSuccess(String userName, String userID) {
                print("onLoginSuccess " + userName + " " + userID);
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                print("onLoginFailure " + errorMessage);
            }

            @Override
            public void onLoginCancel() {
                print("onLoginCancel");
            }

            @Override
            public void onChangeUser() {
                print("onChangeUser");
            }

            @Override
            public void onLogout() {
                print("onLogout");
            }

            @Override
            public void onPaySuccess(String orderID) {
                print("onPaySuccess " + orderID);
                payAnswered = true;
            }

            @Override
            public void onPayFailure(String errorMessage) {
                print("onPayFailure " + errorMessage);
                payAnswered = true;
            }

            @Override
            public void onPayCancel() {
                print("onPayCancel");
                payAnswered = true;
            }
        });

        // Tracking uses the same app id 10001 and channel ch01 as the meta-data declared for the
        // payment SDK.
        DCTrackingAgent.initWithAppIdAndChannelId(this, "10001", "ch01");
        DCTrackingAgent.setVersion(this, "1.0.0");
        DCTrackingEvent.onEvent("game_start");
        DCTrackingPoint.paymentSuccess("role1", "order1", 6.0, "CNY", "guest");
        // Sends the cached event and payment point now instead of waiting for the periodic upload.
        DCTrackingAgent.uploadNow();
        print("UID " + DCTrackingAgent.getUID(this));
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
