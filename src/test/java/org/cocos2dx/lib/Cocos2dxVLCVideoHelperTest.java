/*
 * Drives the video helper's static entry points as the engine would. Each case checks the view
 * tree or the nativeExecuteVideoCallback events recorded for each tag. Before each case the
 * launcher starts fresh and the FrameLayout holding the GL view is kept. Widget containers are
 * appended after it, so children 1, 2 and so on are the widgets in creation order. Playback cases
 * use tiny YUV4MPEG2 files in temp storage, so VLC plays real media locally. They wait on event
 * counts rather than fixed times, within await's ten-second limit.
 */
package org.cocos2dx.lib;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.lib.Cocos2dxVLCVideoHelper.*;
import static org.cocos2dx.lib.Example.await;
import static org.cocos2dx.lib.Example.awaitCall;
import static org.cocos2dx.lib.Example.count;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.vlc.VlcVideoTextureView;
import org.videolan.vlc.VlcVideoView;

/** The video jobs as the engine drives them, on videos that VLC really plays. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxVLCVideoHelperTest {
    static final String EVENT = "nativeExecuteVideoCallback";
    /**
     * The same codes VlcVideoPlayer sends: PLAYING 0, PAUSED 1, STOPPED 2, COMPLETED 3.
     */
    static final int PLAYING = 0, PAUSED = 1, STOPPED = 2, COMPLETED = 3;

    ActivityController<? extends Activity> controller;
    Cocos2dxActivity app;
    FrameLayout layout;

    @Before
    public void startApp() throws Exception {
        controller = Example.startApp();
        app = (Cocos2dxActivity) controller.get();
        // The GL view's parent is the FrameLayout from onCreate, which also receives the widget
        // containers.
        layout = (FrameLayout) app.mGLSurfaceView.getParent();
    }

    /** A YUV4MPEG2 video of 16x16 frames at 10 fps. */
    static String video(int frames) throws IOException {
        File file = File.createTempFile("clip", ".y4m");
        try (OutputStream out = new FileOutputStream(file)) {
            // Y4M header: 16 by 16 pixels, 10 frames per second, progressive, square pixels, 4:2:0
            // chroma.
            out.write("YUV4MPEG2 W16 H16 F10:1 Ip A1:1 C420jpeg\n".getBytes());
            for (int i = 0; i < frames; i++) {
                out.write("FRAME\n".getBytes());
                // Each frame is a 16 by 16 luma plane plus two 8 by 8 chroma planes: 256 + 128 =
                // 384 zero bytes. At 10 fps, 10 frames last 1000 ms and 50 frames last 5000 ms.
                out.write(new byte[16 * 16 + 2 * 8 * 8]);
            }
        }
        return file.getPath();
    }

    /** Creates a widget of that kind, gives it a video of so many frames and starts it. */
    static int playing(boolean texture, int frames) throws Exception {
        int tag = texture ? createVideoTextureWidget() : createVideoWidget();
        // Source type 0 marks a file path.
        setVideoUrl(tag, 0, video(frames));
        startVideo(tag);
        // Waiting for PLAYING means every later step starts from a video that is really playing.
        awaitCall(EVENT, tag, PLAYING);
        return tag;
    }

    /** Calls the entry point on each tag, then waits until each has had that event so many times. */
    static void step(int[] tags, IntConsumer call, int event, int times) throws InterruptedException {
        for (int tag : tags)
            call.accept(tag);
        // The comparison is for an exact total, and totals include earlier events. After start and
        // resume a tag must show PLAYING twice, not once.
        await(() -> Arrays.stream(tags).allMatch(tag -> count(EVENT, tag, event) == times));
    }

    View videoAt(int child) {
        // Each widget sits as the only child of its own container.
        return ((ViewGroup) layout.getChildAt(child)).getChildAt(0);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void surfaceAndTextureWidgetsGetTheirOwnContainers() {
        int surface = createVideoWidget();
        int texture = createVideoTextureWidget();
        idle();
        // Tags are handed out consecutively across both kinds.
        assertEquals(surface + 1, texture);
        assertTrue(videoAt(1) instanceof VlcVideoView);
        // A surface widget's container fills the width, while a texture widget's container wraps
        // its content.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getChildAt(1).getLayoutParams().width);
        assertTrue(videoAt(2) instanceof VlcVideoTextureView);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, layout.getChildAt(2).getLayoutParams().width);
        // Creating widgets leaves the GL view's edit text invisible.
        assertEquals(View.INVISIBLE, app.mGLSurfaceView.getCocos2dxEditText().getVisibility());
    }

    @Test
    public void fileAndUrlSourcesSetThePathOthersNothing() {
        int tag = createVideoTextureWidget();
        setVideoUrl(tag, 0, "/sdcard/a.mp4");
        idle();
        VlcVideoTextureView view = (VlcVideoTextureView) videoAt(1);
        assertEquals("/sdcard/a.mp4", view.getPath());
        setVideoUrl(tag, 1, "http://127.0.0.1/b.mp4");
        idle();
        assertEquals("http://127.0.0.1/b.mp4", view.getPath());
        // Type 2 is neither a file nor a URL, so the earlier path stays.
        setVideoUrl(tag, 2, "/sdcard/c.mp4");
        idle();
        assertEquals("http://127.0.0.1/b.mp4", view.getPath());
    }

    @Test
    public void videoRectPlacesAndSizesTheView() {
        setVideoRect(createVideoWidget(), 10, 20, 300, 200);
        setVideoRect(createVideoTextureWidget(), 10, 20, 300, 200);
        idle();
        // Children 1 and 2 are the surface and texture widgets, and each view gets the same
        // margins and size.
        for (int child = 1; child <= 2; child++) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoAt(child).getLayoutParams();
            assertEquals(10, params.leftMargin);
            assertEquals(20, params.topMargin);
            assertEquals(300, params.width);
            assertEquals(200, params.height);
        }
    }

    @Test
    public void startPauseResumeStopRestartReachNative() throws Exception {
        // Fifty-frame clips run five seconds, long enough not to finish during the four steps.
        int[] tags = { playing(false, 50), playing(true, 50) };
        step(tags, Cocos2dxVLCVideoHelper::pauseVideo, PAUSED, 1);
        step(tags, Cocos2dxVLCVideoHelper::resumeVideo, PLAYING, 2);
        step(tags, Cocos2dxVLCVideoHelper::stopVideo, STOPPED, 1);
        // A restart after stop yields the third PLAYING for each tag.
        step(tags, Cocos2dxVLCVideoHelper::restartVideo, PLAYING, 3);
    }

    @Test
    public void seekNearTheEndCompletesEarly() throws Exception {
        int[] tags = { playing(false, 50), playing(true, 50) };
        long start = System.currentTimeMillis();
        // Seeking to 4700 ms in a 5000 ms clip must give COMPLETED within three seconds of the
        // start. Playing the whole clip could not do that.
        step(tags, tag -> seekVideoTo(tag, 4700), COMPLETED, 1);
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void visibleOrInvisible() {
        int tag = createVideoWidget();
        setVideoVisible(tag, false);
        idle();
        assertEquals(View.INVISIBLE, videoAt(1).getVisibility());
        setVideoVisible(tag, true);
        idle();
        assertEquals(View.VISIBLE, videoAt(1).getVisibility());
    }

    @Test
    public void loopingVideoStartsAgainOthersComplete() throws Exception {
        // One non-looping surface widget, plus one looping widget of each kind.
        int once = createVideoWidget();
        int[] looping = { createVideoWidget(), createVideoTextureWidget() };
        setVideoUrl(once, 0, video(10));
        for (int tag : looping) {
            setVideoUrl(tag, 0, video(10));
            setVideoLoop(tag, true);
        }
        step(new int[] { once }, Cocos2dxVLCVideoHelper::startVideo, COMPLETED, 1);
        // A looping clip's end starts it again, so the second PLAYING arrives and no COMPLETED is
        // ever sent.
        step(looping, Cocos2dxVLCVideoHelper::startVideo, PLAYING, 2);
        for (int tag : looping)
            assertEquals(0, count(EVENT, tag, COMPLETED));
    }

    @Test
    public void durationIsVlcsLengthOnceKnown() throws Exception {
        for (int tag : new int[] { createVideoWidget(), createVideoTextureWidget() }) {
            String path = video(10);
            setVideoUrl(tag, 0, path);
            // Before playback VLC's length is unknown, so no nativeSetDuration is recorded for the
            // path.
            getDuration(tag);
            idle();
            assertEquals(0, count("nativeSetDuration", path));
            startVideo(tag);
            // Asks again on every round, because only a known length produces a report.
            await(() -> {
                getDuration(tag);
                return count("nativeSetDuration", path) > 0;
            });
            // Ten frames at 10 fps is 1000 ms, and VLC's figure may differ by up to 100.
            assertEquals(1000, (int) Example.calls("nativeSetDuration", path).get(0)[2], 100);
        }
    }

    @Test
    public void sendToBackAndBringToTopMoveTheGLViewForSurfaceVideosOnly() {
        int texture = createVideoTextureWidget();
        // With a texture widget, sending to back neither moves the GL view from index 0 nor gives
        // the container a background.
        sendToBackVideo(texture);
        idle();
        assertSame(app.mGLSurfaceView, layout.getChildAt(0));
        assertNull(layout.getChildAt(1).getBackground());

        int surface = createVideoWidget();
        // The order is GL 0, texture 1, surface 2 before this. After bringToTop and then
        // sendToBack, the GL view is last, ordered on top, and the surface container at index 1 is
        // painted black.
        bringToTopVideo(surface);
        sendToBackVideo(surface);
        idle();
        assertSame(app.mGLSurfaceView, layout.getChildAt(2));
        assertTrue(app.mGLSurfaceView.isZOrderedOnTop());
        assertEquals(Color.BLACK, ((ColorDrawable) layout.getChildAt(1).getBackground()).getColor());
        // Bringing the surface video to the top clears the GL view's on-top ordering.
        bringToTopVideo(surface);
        idle();
        assertFalse(app.mGLSurfaceView.isZOrderedOnTop());
    }

    @Test
    public void removedVideoLeavesLayoutIsReleasedAndSilent() throws Exception {
        int[] tags = { playing(false, 10), playing(true, 10) };
        for (int tag : tags)
            removeVideoWidget(tag);
        idle();
        // Removing both widgets leaves only the GL view.
        assertEquals(1, layout.getChildCount());
        for (int tag : tags) {
            // Calls on removed tags, including a second removal, must change nothing.
            startVideo(tag);
            setVideoRect(tag, 0, 0, 1, 1);
            removeVideoWidget(tag);
        }
        // A video started after them ends after they would have ended.
        awaitCall(EVENT, playing(false, 10), COMPLETED);
        for (int tag : tags)
            assertEquals(1, count(EVENT, tag));
    }

    @Test
    public void unknownTagsAreIgnored() {
        // Tags are consecutive, so adding 1000 gives one that no widget has.
        int unknown = createVideoWidget() + 1000;
        setVideoUrl(unknown, 0, "/sdcard/a.mp4");
        startVideo(unknown);
        sendToBackVideo(unknown);
        removeVideoWidget(unknown);
        idle();
        // The one real widget stays, and the GL view keeps index 0.
        assertEquals(2, layout.getChildCount());
        assertSame(app.mGLSurfaceView, layout.getChildAt(0));
    }

    @Test
    public void activityPauseAndResumeReachEveryVideo() throws Exception {
        int[] tags = { playing(false, 50), playing(true, 50) };
        // Pausing the activity must pause every video. The no-op step only waits for each tag's
        // first PAUSED.
        controller.pause();
        step(tags, tag -> { }, PAUSED, 1);
        controller.resume();
        // Resuming restarts each video, giving its second PLAYING.
        step(tags, tag -> { }, PLAYING, 2);
    }
}
