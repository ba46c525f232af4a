package org.videolan.libvlc;

import android.net.Uri;

/**
 * Replacement for libVLC's Android Media: the location that the player is to open, a file path
 * or a URL, handed to VLC as it is.
 */
public class Media {
    final String mMrl;

    public Media(LibVLC libVLC, String path) {
        mMrl = path;
    }

    public Media(LibVLC libVLC, Uri uri) {
        mMrl = uri.toString();
    }

    public void release() {
    }
}
