/*
 * Exposes the ChannelManager singleton through static methods that forward each call and return
 * its result unchanged, so callers need no instance. The singleton is looked up on every call, and
 * Main.onCreate initialises it, so these calls belong after that point.
 */
package com.ralrilia.cooking.madness;

import com.tortanix.channel.framework.ChannelManager;

public class ChannelManagerBridge {

    public static String getChannelName() {
        return ChannelManager.getInstance().ChannelName();
    }

    public static String getChannelParams(){
        return ChannelManager.getInstance().getChannelParams();
    }

    public static boolean isSupportFunction(String functionName) {
        return ChannelManager.getInstance().isSupportFunction(functionName);
    }

    /**
     * The callFunction variants differ only in the return type they ask ChannelManager for; the
     * Map variant passes its data as a string.
     */
    public static void callFunction(String name) {
        ChannelManager.getInstance().callFunction(name);
    }

    public static boolean callFunctionReturnBoolean(String name) {
        return ChannelManager.getInstance().callFunctionReturnBoolean(name);
    }

    public static String callFunctionReturnString(String name) {
        return ChannelManager.getInstance().callFunctionReturnString(name);
    }

    public static int callFunctionReturnInt(String name) {
        return ChannelManager.getInstance().callFunctionReturnInt(name);
    }

    public static void callFunctionMap(String name, String data) {
        ChannelManager.getInstance().callFunctionMap(name, data);
    }

    public static void tryUpdate(String data) {
        ChannelManager.getInstance().tryUpdate(data);
    }

}
