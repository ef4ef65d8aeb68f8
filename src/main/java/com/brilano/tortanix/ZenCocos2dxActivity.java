/*
 * Each override runs the Cocos2d-x step first and then TortaNix's, so providers see the engine
 * already started, resumed, paused or stopped.
 */
package com.brilano.tortanix;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos2d-x activity of a TortaNix game: passes the lifecycle steps the game activity does not
 * pass itself (start, resume, pause, stop, destroy) to TortaNix and its tracking providers.
 */
public class ZenCocos2dxActivity extends Cocos2dxActivity {

    @Override
    protected void onStart() {
        super.onStart();
        TortaNix.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TortaNix.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TortaNix.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TortaNix.onStop();
    }

    @Override
    protected void onDestroy() {
        // Providers are told only after the engine's own destroy has returned.
        super.onDestroy();
        TortaNix.onDestroy();
    }
}
