/*
 * Forwards only five of VLC's player events to the listener: playing, paused, stopped, end reached
 * and error. libVLC's Android player also reports opening, buffering, time, position and length
 * changes, which never arrive from this stub.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;

/**
 * Replacement for libVLC's Android MediaPlayer: the calls go to a vlcj player in order on its
 * own task thread, and VLC's events reach the listener on the main looper, as on Android. Video
 * output is a stand-in that draws nothing.
 */
public class MediaPlayer {
    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final uk.co.caprica.vlcj.player.base.MediaPlayer mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile EventListener mListener = null;
    /** vlcj stops the player by itself after the end; Android's player sends no Stopped then. */
    private volatile boolean mEnded = false;

    private final IVLCVout mVout = new IVLCVout() {
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        public void setVideoView(TextureView videoTextureView) {
        }

        public void attachViews() {
        }

        public void detachViews() {
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        mPlayer = libVLC.mFactory.mediaPlayers().newMediaPlayer();
        mPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
            @Override
            public void playing(uk.co.caprica.vlcj.player.base.MediaPlayer mediaPlayer) {
                post(Event.Playing);
            }

            @Override
            public void paused(uk.co.caprica.vlcj.player.base.MediaPlayer mediaPlayer) {
                post(Event.Paused);
            }

            @Override
            public void stopped(uk.co.caprica.vlcj.player.base.MediaPlayer mediaPlayer) {
                if (mEnded)
                    mEnded = false;
                else
                    post(Event.Stopped);
            }

            @Override
            public void finished(uk.co.caprica.vlcj.player.base.MediaPlayer mediaPlayer) {
                mEnded = true;
                post(Event.EndReached);
            }

            @Override
            public void error(uk.co.caprica.vlcj.player.base.MediaPlayer mediaPlayer) {
                post(Event.EncounteredError);
            }
        });
    }

    private void post(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mListener;
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(final Media media) {
        mPlayer.submit(() -> mPlayer.media().prepare(media.mMrl));
    }

    public void play() {
        mPlayer.submit(() -> mPlayer.controls().play());
    }

    public void pause() {
        mPlayer.submit(() -> mPlayer.controls().setPause(true));
    }

    public void stop() {
        mPlayer.submit(() -> mPlayer.controls().stop());
    }

    public void setTime(final long time) {
        mPlayer.submit(() -> mPlayer.controls().setTime(time));
    }

    public long getLength() {
        return mPlayer.status().length();
    }

    /** After release no event reaches the listener. */
    public void release() {
        mListener = null;
        mPlayer.release();
    }
}
