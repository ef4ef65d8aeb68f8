package com.brilano.tortanix;

import android.widget.FrameLayout;

/**
 * What the game activity offers TortaNix (see TortaNix.Initialize): its view container and its
 * threads. The Cocos2d-x activity already has runOnGLThread.
 */
public interface ZenGameListener {
    /** The frame layout that holds the GL view. */
    FrameLayout getFrameLayout();

    /** Runs on the activity's Java (UI) thread. */
    void runOnJavaThread(Runnable runnable);

    /** Runs on the engine's GL thread, where the game's scripts live. */
    void runOnGLThread(Runnable runnable);
}
