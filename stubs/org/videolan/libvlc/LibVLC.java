package org.videolan.libvlc;

import android.content.Context;

import uk.co.caprica.vlcj.factory.MediaPlayerFactory;

/**
 * Replacement for libVLC's Android LibVLC, whose native code loads on devices only: a VLC
 * instance over Debian's libVLC through vlcj, headless (no audio or video output).
 */
public class LibVLC {
    final MediaPlayerFactory mFactory;

    public LibVLC(Context context) {
        mFactory = new MediaPlayerFactory("--aout=adummy", "--vout=vdummy", "--no-video-title-show", "--file-caching=0");
    }

    public void release() {
        mFactory.release();
    }
}
