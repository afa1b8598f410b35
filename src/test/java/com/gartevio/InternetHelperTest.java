/*
 * Checks PingGoogleTask's answer against two local addresses: an HTTP server that answers 204 with
 * no body gives true, and a port with nothing listening gives false.
 */
package com.gartevio;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InternetHelperTest {

    @Test
    public void onlineWhenTheAddressAnswersOfflineWhenNothingListens() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        int closed;
        // Binding a socket and then closing it yields a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            assertEquals(true, ping("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertEquals(false, ping("http://127.0.0.1:" + closed + "/"));
        } finally {
            server.stop(0);
        }
    }

    private static Boolean ping(String url) throws Exception {
        // LocalApplication hands out pingUrl as the ping_url string.
        LocalApplication.pingUrl = url;
        List<Boolean> answers = new ArrayList<>();
        new InternetHelper.PingGoogleTask(answers::add).execute(RuntimeEnvironment.getApplication());
        // Waits up to 100 rounds of 50 ms, running the main looper each round so the task's result
        // can arrive; answers.get(0) fails if none came.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            Player.idle(0);
        }
        return answers.get(0);
    }
}
