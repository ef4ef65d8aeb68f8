/*
 * Single-method callback for the Application's terminate step.
 */
package com.tortanix.channel.framework;

/**
 * Application events that ChannelWrapper hands to the channel SDKs that registered for them.
 */
public interface IApplicationCallBack {
    void onTerminate();
}
