package org.videolan.vlc;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * What VlcVideoView and VlcVideoTextureView share: one libVLC player for one engine video. Its
 * events reach the listener, with the video's tag, as the engine's PLAYING 0, PAUSED 1, STOPPED 2
 * and COMPLETED 3; with loop on, the end starts the video again instead of COMPLETED.
 */
class VlcVideoPlayer implements MediaPlayer.EventListener {
    interface Listener {
        void onVideoEvent(int tag, int event);
    }

    static final int PLAYING = 0;
    static final int PAUSED = 1;
    static final int STOPPED = 2;
    static final int COMPLETED = 3;

    private final int mTag;
    private final View mView;
    private final LibVLC mLibVLC;
    private final MediaPlayer mMediaPlayer;
    private Listener mListener = null;
    private String mPath = null;
    private boolean mLoop = false;

    VlcVideoPlayer(Context context, int tag, View view) {
        mTag = tag;
        mView = view;
        mLibVLC = new LibVLC(context);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(this);
    }

    IVLCVout getVLCVout() {
        return mMediaPlayer.getVLCVout();
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    void setPath(String path) {
        mPath = path;
    }

    String getPath() {
        return mPath;
    }

    void setVideoRect(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        mView.setLayoutParams(params);
    }

    /** Plays the path from its start: a URL has a scheme, anything else is a file. */
    void startPlay() {
        if (mPath == null)
            return;
        Media media = mPath.contains("://") ? new Media(mLibVLC, Uri.parse(mPath)) : new Media(mLibVLC, mPath);
        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();
    }

    void start() {
        mMediaPlayer.play();
    }

    void pause() {
        mMediaPlayer.pause();
    }

    void onStop() {
        mMediaPlayer.stop();
    }

    void seekTo(int msec) {
        mMediaPlayer.setTime(msec);
    }

    void setLoop(boolean loop) {
        mLoop = loop;
    }

    /** In ms, as VLC found it; 0 or less while unknown. */
    int getDuration() {
        return (int) mMediaPlayer.getLength();
    }

    void onDestory() {
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mLibVLC.release();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                notify(PLAYING);
                break;
            case MediaPlayer.Event.Paused:
                notify(PAUSED);
                break;
            case MediaPlayer.Event.Stopped:
                notify(STOPPED);
                break;
            case MediaPlayer.Event.EndReached:
                if (mLoop)
                    startPlay();
                else
                    notify(COMPLETED);
                break;
        }
    }

    private void notify(int event) {
        if (mListener != null)
            mListener.onVideoEvent(mTag, event);
    }
}
