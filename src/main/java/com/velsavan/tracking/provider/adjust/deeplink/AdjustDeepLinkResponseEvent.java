/*
 * Immutable EventBus message with one deep link; being posted sticky, it still reaches subscribers
 * registered after the post.
 */
package com.velsavan.tracking.provider.adjust.deeplink;

/** Adjust's deferred deep link ("" when Adjust gave none), posted sticky. */
public class AdjustDeepLinkResponseEvent {
    public final String uri;

    public AdjustDeepLinkResponseEvent(String uri) {
        this.uri = uri;
    }
}
