package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.ixbetra.util.HttpClient;

/**
 * The app's start: lays out the engine's GL view, creates the video helper and initializes the
 * HTTP client, both on this UI thread so that their handlers run here.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private Cocos2dxVLCVideoHelper mVideoHelper = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);

        mVideoHelper = new Cocos2dxVLCVideoHelper(this, frameLayout);
        HttpClient.Init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoHelper.onResume();
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
