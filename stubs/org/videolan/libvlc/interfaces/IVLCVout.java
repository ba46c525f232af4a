package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

/**
 * Stand-in for libVLC's video output on an Android view: it takes the view and draws nothing, as
 * VLC runs headless here.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void attachViews();

    void detachViews();
}
