/*
 * Plays libVLC video into a TextureView. The constructor builds one VlcVideoPlayer for the tag
 * with this view, points VLC's output at the view and attaches it, all before any path is set.
 * Every public method forwards to that player, which holds the path, the loop flag and the event
 * mapping and positions the view within its parent. A caller therefore only needs setPath, a
 * listener and startPlay to see playback events.
 */
package org.videolan.vlc;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * The engine's texture video view: a TextureView that VLC plays into, known to the engine by its tag.
 */
public class VlcVideoTextureView extends TextureView {
    /**
     * Redeclared here because VlcVideoPlayer.Listener is package-private, so code outside this
     * package, such as the engine's helper, can implement this public subtype instead.
     */
    public interface OnVideoEventListener extends VlcVideoPlayer.Listener {
        void onVideoEvent(int tag, int event);
    }

    private final VlcVideoPlayer mPlayer;

    public VlcVideoTextureView(Context context, int tag, FrameLayout container) {
        super(context);
        mPlayer = new VlcVideoPlayer(context, tag, this);
        // The output must know its view before attachViews, which connects VLC's rendering to it.
        mPlayer.getVLCVout().setVideoView(this);
        mPlayer.getVLCVout().attachViews();
    }

    /**
     * Despite the name, the listener receives all four events: PLAYING, PAUSED, STOPPED and
     * COMPLETED.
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
     * Milliseconds, and 0 or less until VLC has found the length.
     */
    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Stops playback, detaches the output and releases both the player and its LibVLC.
     */
    public void onDestory() {
        mPlayer.onDestory();
    }
}
