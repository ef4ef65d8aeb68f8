// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: only terminateProcess.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /** Kills this app's own process, as the engine does. */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
