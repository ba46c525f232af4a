/*
 * Plays libVLC video into a SurfaceView, mirroring the texture view. The constructor creates the
 * tag's VlcVideoPlayer with this view and attaches VLC's output to it, so rendering is wired
 * before any path arrives. Each public method delegates to that single player. Looping, layout
 * margins and the translation of VLC events into the engine's codes all live there.
 */
package org.videolan.vlc;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The engine's surface video view: a SurfaceView that VLC plays into, known to the engine by its tag.
 */
public class VlcVideoView extends SurfaceView {
    /**
     * Needed because VlcVideoPlayer.Listener is package-private: callers outside this package
     * implement this public subtype.
     */
    public interface OnVideoEventListener extends VlcVideoPlayer.Listener {
        void onVideoEvent(int tag, int event);
    }

    private final VlcVideoPlayer mPlayer;

    public VlcVideoView(Context context, int tag, FrameLayout container) {
        super(context);
        mPlayer = new VlcVideoPlayer(context, tag, this);
        // Setting the view first and then attaching connects VLC's rendering to this surface.
        mPlayer.getVLCVout().setVideoView(this);
        mPlayer.getVLCVout().attachViews();
    }

    /**
     * Receives every playback event, not just completion.
     */
    public void setOnCompletionListener(OnVideoEventListener listener) {
        mPlayer.setListener(listener);
    }

    public void setPath(String path) {
        mPlayer.setPath(path);
    }

    public String getPath() {
        return mPlayer.getPath();
    }

    public void setVideoRect(int left, int top, int width, int height) {
        mPlayer.setVideoRect(left, top, width, height);
    }

    public void startPlay() {
        mPlayer.startPlay();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void onStop() {
        mPlayer.onStop();
    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public void setLoop(boolean loop) {
        mPlayer.setLoop(loop);
    }

    /**
     * Milliseconds, or 0 or less while the length is still unknown.
     */
    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Releases the player and its LibVLC after stopping and detaching the output.
     */
    public void onDestory() {
        mPlayer.onDestory();
    }
}
