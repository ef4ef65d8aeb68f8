package com.velsavan.ad.message;

/** Posted on EventBus when what the ad debug screen shows has changed. */
public class RefreshDebugViewMessage {
}
