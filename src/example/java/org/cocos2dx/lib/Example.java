/*
 * Runs the launcher activity under Robolectric with native graphics, then calls the video, HTTP,
 * image and signature entry points that system properties select, and prints what comes back.
 * Results arrive as recorded native calls. calls and count filter these by a leading prefix, and
 * await pumps the main looper until a condition holds. The HTTP part always runs: it uses
 * echoServer on a free local port when no url property is given. The other parts run only when
 * their property is set. Several test classes reuse the static helpers.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.ixbetra.util.HttpClient;
import org.ixbetra.util.Image;
import org.ixbetra.util.PackageUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command: Robolectric, as the Android host, starts the manifest's launcher; then this
 * calls the entry points as the engine's native code would, with -Dvideo, -Durl, -Dimage and
 * -Dcert, and the engine's stand-in (EngineNatives) prints each native callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    /** Starts the activity that the manifest names as launcher, as Android does. */
    public static ActivityController<? extends Activity> startApp() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // If the manifest declares no launcher activity, getLaunchIntentForPackage returns null
        // and the next line throws a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // onCreate and onResume have both run when this returns.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the UI thread's queue until done, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Ten seconds is enough for the short clips and local requests used here. The long video
        // wait below passes its own limit instead.
        await(10000, done);
    }

    /**
     * Gives up with an AssertionError after millis, so JUnit reports a failure rather than
     * hanging. A condition that is already true returns at once, even after the deadline.
     */
    public static void await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The main looper is idled once before the first check, so tasks already posted to the UI
        // thread run. Otherwise nothing that the helpers post would ever run here.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The short sleep lets background work such as VLC or the network post its results
            // before the looper is idled again.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The native calls that began with these values: the method's name, then its arguments. */
    public static List<Object[]> calls(Object... prefix) {
        // Copies matches into a new list while holding the recorded list's own monitor. Callers
        // can then use the result after the lock is released.
        synchronized (EngineNatives.calls) {
            List<Object[]> found = new ArrayList<>();
            // Arrays.equals compares elements with equals, so boxed tags match by value. For
            // example, prefix ("nativeSetDuration", path) matches {"nativeSetDuration", path,
            // 1000}. An empty prefix matches every call.
            for (Object[] call : EngineNatives.calls)
                if (call.length >= prefix.length && Arrays.equals(Arrays.copyOf(call, prefix.length), prefix))
                    found.add(call);
            return found;
        }
    }

    public static int count(Object... prefix) {
        return calls(prefix).size();
    }

    public static void awaitCall(Object... prefix) throws InterruptedException {
        // Succeeds as soon as at least one matching call exists, so earlier calls with the same
        // prefix also satisfy it.
        await(() -> count(prefix) > 0);
    }

    /**
     * Stand-in for the game's server on 127.0.0.1: answers each request with what it received, as
     * "METHOD URI Content-Type body".
     */
    public static HttpServer echoServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so /echo, /get and /post all reach this handler.
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                // A request without a Content-Type header concatenates as "null". A GET to
                // /get?a=1 therefore echoes "GET /get?a=1 null ".
                body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            // The body always holds at least the method and three spaces, so its length is never
            // 0. HttpServer would treat a length of 0 as a chunked response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void run() throws Exception {
        // The cast requires the manifest's launcher to be Cocos2dxActivity.
        Cocos2dxActivity app = (Cocos2dxActivity) startApp().get();
        System.out.println("started " + app.getComponentName().flattenToShortString());

        String video = System.getProperty("video");
        if (video != null) {
            int tag = Cocos2dxVLCVideoHelper.createVideoWidget();
            // Source type 1 marks a URL (anything containing "://") and 0 marks a local file path.
            Cocos2dxVLCVideoHelper.setVideoUrl(tag, video.contains("://") ? 1 : 0, video);
            Cocos2dxVLCVideoHelper.setVideoRect(tag, 0, 0, 320, 240);
            Cocos2dxVLCVideoHelper.startVideo(tag);
            // Waits for event 0, PLAYING, for this tag before asking for the duration.
            awaitCall("nativeExecuteVideoCallback", tag, 0);
            await(() -> {
                if (count("nativeSetDuration", video) > 0)
                    return true;
                // The duration is reported through nativeSetDuration only once VLC knows the
                // length. So it is requested again on every round until a report for this path
                // appears.
                Cocos2dxVLCVideoHelper.getDuration(tag);
                return false;
            });
            // Element 2 of the recorded call is the duration in milliseconds.
            int duration = (int) calls("nativeSetDuration", video).get(0)[2];
            // Allows the whole clip plus ten seconds for event 3, COMPLETED.
            await(duration + 10000, () -> count("nativeExecuteVideoCallback", tag, 3) > 0);
        }

        String url = System.getProperty("url");
        HttpServer server = null;
        if (url == null) {
            server = echoServer();
            // No scheme is given, and the client accepts such addresses.
            url = "127.0.0.1:" + server.getAddress().getPort() + "/echo";
        }
        HttpClient.get(1, url);
        // Callback ids 1 and 2 tell the two requests apart in the recorded calls.
        HttpClient.post(2, url, "{\"score\":42}");
        // Both requests are done once two callbacks of either kind have arrived, whether success
        // or failure.
        await(() -> count("nativeOnResponseCallback") + count("nativeOnFailureCallback") >= 2);
        if (server != null)
            server.stop(0);

        String image = System.getProperty("image");
        if (image != null) {
            // Returns null when the file can't be decoded, which the next branch reports.
            Bitmap scaled = Image.getScaleBitmap(image, 256, 256);
            if (scaled == null) {
                System.out.println("image: can't be decoded");
            } else {
                Bitmap thumb = Image.getThumbBitmap(scaled, 64, 64);
                System.out.println("image scaled to 256x256 at most: " + scaled.getWidth() + "x" + scaled.getHeight()
                        + ", thumb " + thumb.getWidth() + "x" + thumb.getHeight()
                        + ", JPEG " + Image.bitmapToBytes(scaled, 80).length + " bytes"
                        + ", Base64 " + Image.bitmapToBase64(scaled, 80).length() + " chars");
            }
        }

        String cert = System.getProperty("cert");
        if (cert != null) {
            String packageName = app.getPackageName();
            // Replaces the package's signatures in Robolectric's package manager with the
            // certificate file's bytes, so getSign reads them as if the app were signed with it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName).signatures =
                    new Signature[] { new Signature(Files.readAllBytes(Paths.get(cert))) };
            System.out.println("getSign(" + packageName + ") = \"" + PackageUtil.getSign(app, packageName) + "\"");
            // A package that isn't installed shows what getSign returns when there is nothing to
            // read.
            System.out.println("getSign(unknown.package) = \"" + PackageUtil.getSign(app, "unknown.package") + "\"");
        }
    }
}
