/*
 * Sends HttpClient GET and POST requests to echoServer and checks that each one reaches native
 * code through the recorded callbacks. Each case launches the app first, because the activity's
 * onCreate initializes HttpClient. It then starts a fresh echo server on a free port and stops it
 * afterwards. Requests are issued from a separate thread, as the engine's GL thread would issue
 * them. The test thread then pumps the main looper until the callback appears.
 */
package org.ixbetra.util;

import static org.cocos2dx.lib.Example.awaitCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Example;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GET and POST from the started app against a stand-in for the game's server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    HttpServer server;
    String address;

    @Before
    public void start() throws Exception {
        // Launching runs onCreate, which calls HttpClient.Init before any request is made.
        Example.startApp();
        server = Example.echoServer();
        address = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Calls as the engine does, from its own (GL) thread. */
    static void fromGLThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        // Joining means the request call has returned, but its callback arrives later through the
        // main looper.
        thread.join();
    }

    /**
     * The one native response callback for that id: its body, the server's echo of the request,
     * its length and its thread are checked.
     */
    void assertAnswered(int callback, String request) throws InterruptedException {
        awaitCall("nativeOnResponseCallback", callback);
        byte[] answer = request.getBytes(StandardCharsets.UTF_8);
        // A recorded response holds the name, the id, the body bytes, the length and the calling
        // thread, in that order.
        Object[] call = Example.calls("nativeOnResponseCallback", callback).get(0);
        assertArrayEquals(answer, (byte[]) call[2]);
        assertEquals(answer.length, call[3]);
        // The main looper runs on the test thread, so this shows the callback was delivered on the
        // UI thread and not on the requesting or network thread.
        assertSame(Thread.currentThread(), call[4]);
    }

    @Test
    public void getWithoutSchemeReachesNative() throws Exception {
        fromGLThread(() -> HttpClient.get(101, address + "/get?a=1"));
        // The request has no Content-Type and no body, so the echo ends in "null " with an empty
        // body.
        assertAnswered(101, "GET /get?a=1 null ");
    }

    @Test
    public void postSendsJsonAndReachesNative() throws Exception {
        fromGLThread(() -> HttpClient.post(102, "http://" + address + "/post", "{\"score\":42}"));
        // POST sends its JSON as application/json with a UTF-8 charset, and the server echoes it
        // unchanged.
        assertAnswered(102, "POST /post application/json; charset=utf-8 {\"score\":42}");
    }

    @Test
    public void refusedAndMalformedRequestsReachFailureCallback() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a local port on which nothing listens, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String refused = "127.0.0.1:" + closedPort + "/";
        fromGLThread(() -> {
            HttpClient.get(103, refused);
            // Port 99999 lies outside the 0 to 65535 range, so the request fails before any
            // connection is made.
            HttpClient.post(104, "127.0.0.1:99999/bad", "{}");
        });
        awaitCall("nativeOnFailureCallback", 103);
        awaitCall("nativeOnFailureCallback", 104);
    }
}
