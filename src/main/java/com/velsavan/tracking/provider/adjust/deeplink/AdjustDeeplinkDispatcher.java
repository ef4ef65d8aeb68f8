/*
 * Adapts EventBus delivery to a TKAdjustListener: once registered on the bus, it receives each
 * AdjustDeepLinkResponseEvent and passes its uri on.
 */
package com.velsavan.tracking.provider.adjust.deeplink;

import com.velsavan.tracking.provider.adjust.TKAdjustListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Hands each deferred deep link to the listener, on the main thread. */
public class AdjustDeeplinkDispatcher {
    private final TKAdjustListener listener;

    public AdjustDeeplinkDispatcher(TKAdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Sticky, so an event posted before registration is delivered at register time; MAIN moves the
     * call to the main thread whichever thread posted it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeeplinkResponse(AdjustDeepLinkResponseEvent event) {
        // With a null listener the subscriber does nothing.
        if (listener != null) {
            listener.onDeeplinkResponse(event.uri);
        }
    }
}
