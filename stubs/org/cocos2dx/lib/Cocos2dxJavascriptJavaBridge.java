// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge: there is no JS engine, so each
// script is only logged (tag "Cocos2dxJsBridge"), showing what the game's scripts would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJsBridge";

    /** Logs the script and returns 0; nothing runs it. */
    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
