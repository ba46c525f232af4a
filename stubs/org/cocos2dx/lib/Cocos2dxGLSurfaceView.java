package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.EditText;

/**
 * Stand-in for the engine's GL view and renderer, which are not rebuilt here: a GLSurfaceView
 * with no renderer that holds the engine's edit text. With no GL thread, queued events run at once.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final EditText mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxEditText = new EditText(context);
    }

    public EditText getCocos2dxEditText() {
        return mCocos2dxEditText;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }
}
