/*
 * Launches the app and checks its view tree. The activity becomes the static context, and the
 * content root holds one FrameLayout whose first child is the GL view. Creating a video widget
 * then adds a second child that wraps a VlcVideoView.
 */
package org.cocos2dx.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.vlc.VlcVideoView;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {
    @Test
    public void launcherLaysOutGLViewAndHelper() throws Exception {
        Cocos2dxActivity app = (Cocos2dxActivity) Example.startApp().get();
        assertSame(app, Cocos2dxActivity.getContext());
        // The content root's first child is the FrameLayout built in onCreate.
        FrameLayout layout = (FrameLayout) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(app.mGLSurfaceView, layout.getChildAt(0));

        Cocos2dxVLCVideoHelper.createVideoWidget();
        // The widget's container is added by a task on the main looper, so the count only becomes
        // 2 after idling.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, layout.getChildCount());
        assertTrue(((ViewGroup) layout.getChildAt(1)).getChildAt(0) instanceof VlcVideoView);
    }
}
