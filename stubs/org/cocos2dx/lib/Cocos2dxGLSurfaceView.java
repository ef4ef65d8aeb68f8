// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView with no renderer and
// no GL thread; queued events run on the main looper instead.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // No renderer is set, so there is no GL thread for the surface callbacks to reach.
        getHolder().removeCallback(this);
        sInstance = this;
    }

    /** The view created last. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        // Touches reach no engine here.
    }

    @Override
    public void queueEvent(Runnable runnable) {
        // Works with no renderer set, where GLSurfaceView's own queueEvent would fail for want of
        // a GL thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
