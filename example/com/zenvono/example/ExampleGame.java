/*
 * Runs the sample game end to end. A stub server that knows app 10001 and its key is started, and
 * the app's meta-data and launcher are declared. GameActivity is then created and drives payment
 * and tracking. Once a pay callback has arrived and the server has seen the payment event, every
 * request the server received is printed.
 */
package com.zenvono.example;

import com.zenvono.pay.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the example game under Robolectric against the stub server, then prints what the server
 * received: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.addApp("10001", "key-10001");
        server.start();
        try {
            // what the game's AndroidManifest.xml gives: meta-data and its launcher activity
            GameApp.declare(10001, "key-10001", "ch01", GameActivity.class);
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Waits on both sides: payAnswered flips on any pay outcome, while _DESelf_Payment
            // only shows up once the tracking upload has reached the server.
            GameApp.await(() -> game.payAnswered && server.received().toString().contains("_DESelf_Payment"));
            System.out.println("[stub server] received:");
            for (StubServer.Received request : server.received()) {
                System.out.println("[stub server] " + request);
            }
        } finally {
            // Stopped in finally, so a timed-out await still frees the server.
            server.stop();
        }
    }
}
