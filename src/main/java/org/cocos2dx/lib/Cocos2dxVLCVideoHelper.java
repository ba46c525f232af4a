/*
 * Manages integer-tagged video players shown as Android views, in a surface-based variant and a
 * texture-based variant. Each public static entry point packs a request into a Message and posts
 * it to the shared VideoHandler. Its handleMessage switches on the task code and calls the
 * matching private underscore method, which looks the view up in sVideoViews and casts it to
 * VlcVideoTextureView or VlcVideoView before acting. All requests pass through one handler queue
 * and run in posting order, so a create must be posted before any other request for the same tag.
 * Playback events and duration results go back to native code through the two native methods, with
 * events first moved onto the GL thread.
 */
package org.cocos2dx.lib;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.videolan.vlc.VlcVideoTextureView;
import org.videolan.vlc.VlcVideoView;

/**
 * Instances own the layout, the view maps and the z-order flag, and the static methods reach an
 * instance only through mVideoHandler.
 */
public class Cocos2dxVLCVideoHelper {
    final static int KeyEventBack = 1000;

    /**
     * Task codes carried in Message.what and switched on in handleMessage, so each must stay
     * distinct and each new code needs a matching case there.
     */
    private static final int VideoTaskCreate              = 0;
    private static final int VideoTaskRemove              = 1;
    private static final int VideoTaskSetSource           = 2;
    private static final int VideoTaskSetRect             = 3;
    private static final int VideoTaskStart               = 4;
    private static final int VideoTaskPause               = 5;
    private static final int VideoTaskResume              = 6;
    private static final int VideoTaskStop                = 7;
    private static final int VideoTaskSeek                = 8;
    private static final int VideoTaskSetVisible          = 9;
    private static final int VideoTaskRestart             = 10;
    private static final int VideoTaskKeepRatio           = 11;
    private static final int VideoTaskFullScreen          = 12;
    private static final int VideoTaskBringToTop          = 13;
    private static final int VideoTaskSendToBack          = 14;
    private static final int VideoTaskLoop                = 15;
    private static final int VideoTaskGETDuration         = 16;
    private static final int VideoTaskCreateTexture       = 17;


    /**
     * Static so the static entry points can post to it. Every constructor call replaces it, so
     * requests go to the most recently built helper, and posting before any helper exists fails on
     * null.
     */
    static VideoHandler mVideoHandler = null;

    private FrameLayout mLayout = null;
    private Cocos2dxActivity mActivity = null;

    /**
     * Next tag to hand out, shared by both create methods. Each create returns the current value
     * and then increments it, so tags are not reused even after a widget is removed.
     */
    private static int videoTag = 0;

    /**
     * Maps a tag to its created view. Entries are added on create and dropped on remove, and every
     * other task returns without effect when its tag is absent.
     */
    private SparseArray<View> sVideoViews = null;

    /**
     * One flag shared by all videos, not one per video. It starts true, is read when a view is
     * created, and bring-to-top and send-to-back change z-order only when the flag is in the
     * opposite state.
     */
    private boolean _isOnTop = true;

    /**
     * Maps each video view to the FrameLayout wrapping it, so removal can detach the wrapper from
     * mLayout and send-to-back can paint it.
     */
    private HashMap<View, FrameLayout> _videoViewParents = null;

    Cocos2dxVLCVideoHelper(Cocos2dxActivity activity, FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
        // VideoHandler relies on the implicit no-argument Handler constructor, which binds to the
        // current thread's Looper, so every underscore method later runs on the thread that built
        // this helper.
        mVideoHandler = new VideoHandler(this);
        sVideoViews = new SparseArray<View>();

        _videoViewParents = new HashMap<View, FrameLayout>();
    }

    /**
     * Returns the tag at once, before the view exists. For example, the first call returns 0 and
     * the next returns 1. Later requests for that tag can be posted right away because the queue
     * handles the create first.
     */
    public static int createVideoWidget() {
        Message msg = new Message();
        msg.what = VideoTaskCreate;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
        // Post-increment: the message carries the same value that is returned, and only then does
        // the counter advance.
        return videoTag++;
    }

    /**
     * Works like createVideoWidget but builds the texture-based view. Both draw from the same
     * counter, so a surface widget and a texture widget never share a tag.
     */
    public static int createVideoTextureWidget() {
        Message msg = new Message();
        msg.what = VideoTaskCreateTexture;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
        return videoTag++;
    }

    /**
     * Wraps the new view in its own container sized to its content, adds that container to
     * mLayout, and records the view in both maps. While _isOnTop is set, it then brings the
     * container to the front of mLayout's children, ignoring any exception from that step.
     */
    private void _createVideoTextureView(final int index) {
        Log.d("[Ixbetra]", "_createVideoTextureView  " + mActivity + "  " + mLayout);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout container = new FrameLayout(mActivity);
        container.setLayoutParams(containerParams);
        VlcVideoTextureView videoView = new VlcVideoTextureView(mActivity, index, container );
        sVideoViews.put(index, videoView);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The listener field is already set here because instance field initializers run before
        // any constructor body.
        videoView.setOnCompletionListener( videoTextureEventListener );
        videoView.setLayoutParams(lParams);
        container.addView(videoView, lParams);
        // The container is added to mLayout only after the view is inside it, so the pair enters
        // the hierarchy together.
        mLayout.addView(container, containerParams);
        _videoViewParents.put( videoView, container );
        try
        {

        if ( _isOnTop)
        {
                container.bringToFront();
        }
        } catch(Exception e)
        {
        }
        Log.d("[Ixbetra]", "_createVideoView end  " );
    }

    /**
     * Mirrors the texture variant, but the container fills mLayout. Reordering children does not
     * stack a separate SurfaceView surface, so while _isOnTop is set this raises the view's
     * surface with the media-overlay flag instead.
     */
    private void _createVideoView(final int index) {
        Log.d("[Ixbetra]", "_createVideoView  " + mActivity + "  " + mLayout);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout container = new FrameLayout(mActivity);
        container.setLayoutParams(containerParams);
        VlcVideoView videoView = new VlcVideoView(mActivity, index, container );
        sVideoViews.put(index, videoView);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setOnCompletionListener( videoEventListener );
        videoView.setLayoutParams(lParams);
        container.addView(videoView, lParams);
        mLayout.addView(container, containerParams);
        _videoViewParents.put( videoView, container );
        try
        {

        if ( _isOnTop)
        {
                // The media-overlay flag puts this surface above ordinary window surfaces. This
                // includes the GL view once its own on-top flag is cleared below.
                videoView.setZOrderMediaOverlay(true);
                // On Android O and later, the GL surface's on-top flag is cleared so the overlay
                // can sit above it, and the activity's edit text is hidden.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Cocos2dxActivity act = ((Cocos2dxActivity)Cocos2dxActivity.getContext());
                    act.mGLSurfaceView.setZOrderOnTop( false );
                    act.mGLSurfaceView.getCocos2dxEditText().setVisibility(View.INVISIBLE);
                }
        }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        Log.d("[Ixbetra]", "_createVideoView end  " );
    }

    /**
     * The tag is checked only when the message is handled, so an unknown or already removed tag is
     * ignored then.
     */
    public static void removeVideoWidget(int index) {
        Message msg = new Message();
        msg.what = VideoTaskRemove;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Detaches the wrapper, or for the surface variant with no recorded wrapper the view itself.
     * It then calls onDestory and drops the tag from sVideoViews, so later requests for the tag do
     * nothing.
     */
    private void _removeVideoView(final int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView)pview;
            FrameLayout container = null;
            // The map entry is removed in the same step it is read, so a second remove finds no
            // container.
            if ( _videoViewParents.containsKey( view ) )
                container = _videoViewParents.remove(view);
            if ( container != null )
                mLayout.removeView(container);
            view.onDestory();
            sVideoViews.remove(index);
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView)pview;

        FrameLayout container = null;
        // Layout errors here are printed and skipped, so the view is still destroyed and unmapped
        // below.
        try{
            if ( _videoViewParents.containsKey( view ) )
                container = _videoViewParents.remove(view);
            if ( container != null )
                mLayout.removeView(container);
            else
                mLayout.removeView(view);
        } catch( Exception e )
        {
            e.printStackTrace();
        }
        view.onDestory();
        sVideoViews.remove(index);
        }
    }

    /**
     * The URL travels in Message.obj and the source kind in arg2.
     */
    public static void setVideoUrl(int index, int videoSource, final String videoUrl) {
        Log.d("[Ixbetra]", " videoUrl: " + videoUrl );
        Message msg = new Message();
        msg.what = VideoTaskSetSource;
        msg.arg1 = index;
        msg.arg2 = videoSource;
        msg.obj = videoUrl;
        mVideoHandler.sendMessage(msg);
    }

    private void _setVideoURL(int index, int videoSource, final String videoUrl) {
        Log.d("[Ixbetra]", " videoUrl: " + videoUrl );
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView)pview;
        if (view != null) {
            // Source values 0 and 1 both pass the URL to setPath. Any other value leaves the
            // view's path unchanged.
            switch (videoSource) {
                case 0: {
                view.setPath( videoUrl );
                }
                break;

                case 1: {
                view.setPath( videoUrl );
                }
                break;
            }
        }
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView)pview;
        if (view != null) {
            switch (videoSource) {
                case 0: {
                view.setPath(videoUrl);
                }
                break;

                case 1: {
                view.setPath(videoUrl);
                }
                break;
            }
        }
        }
    }

    /**
     * The Rect is only a carrier: right holds maxWidth and bottom holds maxHeight, not edge
     * coordinates. For example, setVideoRect(3, 10, 20, 640, 360) posts Rect(10, 20, 640, 360),
     * and the handler passes 640 and 360 back as width and height.
     */
    public static void setVideoRect(int index, int left, int top, int maxWidth, int maxHeight) {
        Message msg = new Message();
        msg.what = VideoTaskSetRect;
        msg.arg1 = index;
        msg.obj = new Rect(left, top, maxWidth, maxHeight);
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Passes the four values unchanged to the view's own setVideoRect, so their meaning is the
     * view's to define.
     */
    private void _setVideoRect(int index, final int left, final int top, final int maxWidth, final int maxHeight) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView)pview;
        view.setVideoRect( left, top, maxWidth, maxHeight );
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView)pview;
        view.setVideoRect( left, top, maxWidth, maxHeight );
        }
    }



    public static void startVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskStart;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Calls startPlay, the same call _restartVideo makes, whereas resume uses start.
     */
    private void _startVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView) pview;
        view.startPlay();
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView) pview;
        view.startPlay();
        }
    }

    public static void pauseVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskPause;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    private void _pauseVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView) pview;
        view.pause();
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView) pview;
        view.pause();
        }
    }

    public static void resumeVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskResume;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Resumes with start(), the same call onResume makes for every view.
     */
    private void _resumeVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            view.start();
        } else if ( pview instanceof VlcVideoView )
        {
            VlcVideoView view = (VlcVideoView) pview;
            view.start();
        }
    }

    public static void stopVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskStop;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Delegates to the view's onStop. The view stays in sVideoViews and its container stays
     * attached, because only remove detaches them.
     */
    private void _stopVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            view.onStop();
        } else if ( pview instanceof VlcVideoView )
        {
            VlcVideoView view = (VlcVideoView) pview;
            view.onStop();
        }
    }

    public static void bringToTopVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskBringToTop;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Z-order changes only when _isOnTop is false. The flag ends true on every path once the tag
     * is found, including the texture branch and a caught exception.
     */
    private void _bringToTopVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            if ( !_isOnTop )
            {
                FrameLayout layout = _videoViewParents.get(view);
            }
        } else if ( pview instanceof VlcVideoView )
        {
        try{
            if ( !_isOnTop )
            {
            VlcVideoView view = (VlcVideoView) pview;
            view.setZOrderMediaOverlay(true);
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Cocos2dxActivity act = ((Cocos2dxActivity)Cocos2dxActivity.getContext());
                    act.mGLSurfaceView.setZOrderOnTop( false );
                    // Hiding and re-showing the GL view makes its surface be released and created
                    // again, so the changed z-order flags are applied to the new surface.
                    act.mGLSurfaceView.setVisibility(View.INVISIBLE);
                    act.mGLSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }
        }
        // Set even if the try block above threw, so a failed raise still leaves the flag reading
        // as on top.
        _isOnTop = true;
    }

    public static void sendToBackVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskSendToBack;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Reverses bring-to-top. When _isOnTop is set, it clears the media-overlay flag and, on O and
     * later, puts the GL surface on top and to the front. The flag ends false on every path once
     * the tag is found.
     */
    private void _sendToBackVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            FrameLayout container = _videoViewParents.get(view);
            if ( container != null )
            {
                Cocos2dxActivity context = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            }
        } else if ( pview instanceof VlcVideoView )
        {
        try{
        VlcVideoView view = (VlcVideoView) pview;
            // With the flag already false, a repeated send-to-back skips this z-order block and
            // only repaints the container below.
            if ( _isOnTop )
            {
                view.setZOrderMediaOverlay(false);
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Cocos2dxActivity act = ((Cocos2dxActivity)Cocos2dxActivity.getContext());
                    act.mGLSurfaceView.setZOrderOnTop( true );
                    act.mGLSurfaceView.setVisibility(View.INVISIBLE);
                    act.mGLSurfaceView.setVisibility(View.VISIBLE);
                    act.mGLSurfaceView.bringToFront();
                }
            }

            // Runs whether or not the flag check above did, so on O and later each call paints the
            // container black.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                FrameLayout container = null;
                if ( _videoViewParents.containsKey(view) )
                    container = _videoViewParents.get(view);
                if ( container != null )
                {
                    container.setBackgroundColor(Color.BLACK);
                }
            }

        } catch( Exception e )
        {
            e.printStackTrace();
        }
        }
        _isOnTop = false;
    }

    /**
     * Restart posts its own task code, but the handler ends in startPlay just like start.
     */
    public static void restartVideo(int index) {
        Message msg = new Message();
        msg.what = VideoTaskRestart;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    private void _restartVideo(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView)pview;
        view.startPlay();
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView)pview;
        view.startPlay();
        }
    }

    /**
     * The position in milliseconds rides in arg2 and is passed unchanged to the view's seekTo.
     */
    public static void seekVideoTo(int index, int msec) {
        Message msg = new Message();
        msg.what = VideoTaskSeek;
        msg.arg1 = index;
        msg.arg2 = msec;
        mVideoHandler.sendMessage(msg);
    }

    private void _seekVideoTo(int index, int msec) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
        VlcVideoTextureView view = (VlcVideoTextureView) pview;
        view.seekTo(msec);
        } else if ( pview instanceof VlcVideoView )
        {
        VlcVideoView view = (VlcVideoView) pview;
        view.seekTo(msec);
        }
    }

    /**
     * Booleans travel in arg2 as 1 or 0, and handleMessage treats only 1 as true.
     */
    public static void setVideoVisible(int index, boolean visible) {
        Message msg = new Message();
        msg.what = VideoTaskSetVisible;
        msg.arg1 = index;
        if ( visible )
        msg.arg2 = 1;
        else
        msg.arg2 = 0;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Hides with INVISIBLE rather than GONE, so a hidden view keeps its space in the layout.
     */
    private void _setVideoVisible(int index, final boolean visible) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            final VlcVideoTextureView view = (VlcVideoTextureView) pview;
            if ( visible )
            {
                view.post(new Runnable() {
                @Override
                public void run() {
                }
                });
                view.setVisibility(View.VISIBLE);
            } else
            {
                view.setVisibility(View.INVISIBLE);
            }
        } else
        if ( pview instanceof VlcVideoView )
        {
            final VlcVideoView view = (VlcVideoView) pview;
            if ( visible )
            {
                view.post(new Runnable() {
                @Override
                public void run() {
                }
                });
                view.setVisibility(View.VISIBLE);
            } else
            {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Encodes the flag in arg2 in the same 1 or 0 form as visibility.
     */
    public static void setVideoKeepRatioEnabled(int index, boolean enable) {
        Message msg = new Message();
        msg.what = VideoTaskKeepRatio;
        msg.arg1 = index;
        if ( enable )
        msg.arg2 = 1;
        else
        msg.arg2 = 0;
        mVideoHandler.sendMessage(msg);
    }

    private void _setVideoKeepRatio(int index, boolean enable) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            final VlcVideoTextureView view = (VlcVideoTextureView) pview;
        } else
        if ( pview instanceof VlcVideoView )
        {
            final VlcVideoView view = (VlcVideoView) pview;
        }
    }

    /**
     * Uses the same arg2 encoding, and the handler forwards the decoded flag to the view's
     * setLoop.
     */
    public static void setVideoLoop(int index, boolean enable) {
        Message msg = new Message();
        msg.what = VideoTaskLoop;
        msg.arg1 = index;
        if ( enable )
        msg.arg2 = 1;
        else
        msg.arg2 = 0;
        mVideoHandler.sendMessage(msg);
    }

    private void _setVideoLoop(int index, boolean enable) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            final VlcVideoTextureView view = (VlcVideoTextureView) pview;
            view.setLoop( enable );
        } else
        if ( pview instanceof VlcVideoView )
        {
            final VlcVideoView view = (VlcVideoView) pview;
            view.setLoop( enable );
        }
    }

    /**
     * Returns nothing. The duration comes back later through nativeSetDuration, keyed by the
     * view's path rather than its tag.
     */
    public static void getDuration(int index) {
        Message msg = new Message();
        msg.what = VideoTaskGETDuration;
        msg.arg1 = index;
        mVideoHandler.sendMessage(msg);
    }

    private void _getDuration(int index) {
        View pview = sVideoViews.get(index);
        if ( pview == null ) {
            return;
        }

        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            int dt = view.getDuration();
            // Only a positive duration is reported. With 0 or a negative value nothing is sent, so
            // native code gets no answer to that request.
            if ( dt > 0 )
            {
                // Exceptions from the native call are swallowed, so a failed report is silent.
                try {
                    nativeSetDuration( view.getPath(), dt );
                } catch(Exception e )
                {
                }
            }
        }  else
        if ( pview instanceof VlcVideoView )
        {
            VlcVideoView view = (VlcVideoView) pview;
            int dt = view.getDuration();
            if ( dt > 0 )
            {
                try {
                    nativeSetDuration( view.getPath(), dt );
                } catch(Exception e )
                {
                }
            }
        }
    }

    /**
     * Walks sVideoViews by position with valueAt, so it visits each mapped tag once, despite gaps
     * left by removed tags. It pauses every mapped view, not only those currently playing.
     */
    public void onPause() {
        for ( int i = 0; i < sVideoViews.size(); ++i )
        {
            View pview = sVideoViews.valueAt(i);
            if ( pview == null )
                continue;
        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            view.pause();
        }  else
        if ( pview instanceof VlcVideoView )
        {
            VlcVideoView view = (VlcVideoView) pview;
            view.pause();
        }
        }
    }

    /**
     * No record is kept of which views were playing before onPause, so start is called on every
     * mapped view.
     */
    public void onResume() {
        for ( int i = 0; i < sVideoViews.size(); ++i )
        {
            View pview = sVideoViews.valueAt(i);
            if ( pview == null )
                continue;
        if ( pview instanceof VlcVideoTextureView )
        {
            VlcVideoTextureView view = (VlcVideoTextureView) pview;
            view.start();
        }  else
        if ( pview instanceof VlcVideoView )
        {
            VlcVideoView view = (VlcVideoView) pview;
            view.start();
        }
        }
    }

    /**
     * Carries a tag and event code from a view listener onto the GL thread. Exceptions from the
     * native callback are printed rather than thrown into the GL loop.
     */
    private class VideoEventRunnable implements Runnable {
        private int mVideoTag;
        private int mVideoEvent;

        public VideoEventRunnable(int tag, int event) {
            this.mVideoTag = tag;
            this.mVideoEvent = event;
        }

        @Override
        public void run() {
            try {
                // Runs on the GL thread because both listeners hand this runnable to
                // runOnGLThread.
                nativeExecuteVideoCallback(this.mVideoTag, this.mVideoEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the helper only weakly, so the handler does not by itself keep the helper reachable.
     * Each case fetches it again with get().
     */
    static class VideoHandler extends Handler {
        WeakReference<Cocos2dxVLCVideoHelper> mReference;

        VideoHandler(Cocos2dxVLCVideoHelper helper) {
            mReference = new WeakReference<Cocos2dxVLCVideoHelper>(helper);
        }

        /**
         * Dispatches on msg.what. A code with no case reaches only the super call at the end.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoTaskCreate: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._createVideoView(msg.arg1);
                }
                break;

                case VideoTaskRemove: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._removeVideoView(msg.arg1);
                }
                break;

                case VideoTaskCreateTexture: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._createVideoTextureView(msg.arg1);
                }
                break;

                case VideoTaskSetSource: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._setVideoURL(msg.arg1, msg.arg2, (String) msg.obj);
                }
                break;

                // Unpacks the carrier Rect from setVideoRect, so right and bottom come back as
                // maxWidth and maxHeight.
                case VideoTaskSetRect: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                Rect rect = (Rect) msg.obj;
                helper._setVideoRect(msg.arg1, rect.left, rect.top, rect.right, rect.bottom);
                }
                break;

                case VideoTaskStart: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._startVideo(msg.arg1);
                }
                break;

                case VideoTaskPause: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._pauseVideo(msg.arg1);
                }
                break;

                case VideoTaskResume: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._resumeVideo(msg.arg1);
                }
                break;

                case VideoTaskStop: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._stopVideo(msg.arg1);
                }
                break;

                case VideoTaskSeek: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._seekVideoTo(msg.arg1, msg.arg2);
                }
                break;

                // Only arg2 equal to 1 means visible, so any other value hides the view.
                case VideoTaskSetVisible: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                if ( msg.arg2 == 1 )
                    helper._setVideoVisible(msg.arg1, true );
                else
                    helper._setVideoVisible(msg.arg1, false );
                }
                break;

                case VideoTaskRestart: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._restartVideo(msg.arg1);
                }
                break;

                case VideoTaskKeepRatio: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                if ( msg.arg2 == 1 )
                    helper._setVideoKeepRatio(msg.arg1, true );
                else
                    helper._setVideoKeepRatio(msg.arg1, false );
                }
                break;

                case VideoTaskBringToTop: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._bringToTopVideo(msg.arg1);
                }
                break;

                case VideoTaskSendToBack: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._sendToBackVideo(msg.arg1);
                }
                break;

                case VideoTaskLoop: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                if ( msg.arg2 == 1 )
                    helper._setVideoLoop(msg.arg1, true );
                else
                    helper._setVideoLoop(msg.arg1, false );
                }
                break;

                case VideoTaskGETDuration: {
                Cocos2dxVLCVideoHelper helper = mReference.get();
                helper._getDuration(msg.arg1);
                }
                break;
            }
            // The base Handler.handleMessage does nothing, so this call adds no behaviour to the
            // cases above.
            super.handleMessage(msg);
        }
    }

    /**
     * ************************************************************
     * Video Event Listener
     */

    VlcVideoView.OnVideoEventListener videoEventListener = new VlcVideoView.OnVideoEventListener() {

        // Forwards each event through runOnGLThread, so the native callback runs on the GL thread
        // rather than on the thread that raised the event.
        @Override
        public void onVideoEvent(final int tag, final int event) {
            mActivity.runOnGLThread(new VideoEventRunnable(tag, event));
        }
    };

    /**
     * Does the same forwarding for texture views, and both listeners share VideoEventRunnable.
     */
    VlcVideoTextureView.OnVideoEventListener videoTextureEventListener = new VlcVideoTextureView.OnVideoEventListener() {

        @Override
        public void onVideoEvent(final int tag, final int event) {
            mActivity.runOnGLThread(new VideoEventRunnable(tag, event));
        }
    };


    /**
     * ************************************************************
     * Native Video Callback
     */

    public static native void nativeExecuteVideoCallback(int tag, int event);
    /**
     * Receives the path and a positive duration from _getDuration. Its body is implemented
     * natively.
     */
    public static native void nativeSetDuration(String path, int duration);
}
